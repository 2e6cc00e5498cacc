/*
 * Callbacks AppActivity implements and hands to PayUtil: data ready, an exception with type and
 * message, and dialog dismissal.
 */
package sdk.pay;

public interface PayUtilListener {
    void onPayDataResult();

    void onPayException(int type, String msg);

    void onPayProgressDialog();
}
