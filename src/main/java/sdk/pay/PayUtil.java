/*
 * Entry point for a host activity, which must implement PayUtilListener. The constructor starts a
 * named HandlerThread with a PayHandler on its Looper, and creates payInfo, the PayWebView and the
 * result cache. Callers set the parameters and token, then call getPayType or getPayParam; these
 * only post messages, and the work and listener callbacks happen on other threads. destroy stops
 * the worker thread.
 */
package sdk.pay;

import android.app.Activity;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

public class PayUtil {
    /**
     * When false, requests send plain JSON and replies are parsed without decryption.
     */
    boolean encrypted = true;
    protected Activity activity;
    PayUtilListener listener;
    Runnable payRunnable = new PayStarter(this);
    PayInfo payInfo;
    PayWebView webView;
    PayHandler handler;
    /**
     * Keyed by the token joined to the mapped pay type id, such as "t122".
     */
    HashMap<String, PayParamCache> cachedResults;
    private HandlerThread workerThread = new HandlerThread(PayUtil.class.getSimpleName());
    /**
     * Set to true on a cache hit and to false after fresh parameters arrive. PayStarter passes it
     * to the web view.
     */
    boolean secondPay;
    boolean typeFourFound;

    public PayUtil(Activity activity) {
        // The thread is started first because getLooper returns null for a thread that is not
        // alive.
        this.workerThread.start();
        this.handler = new PayHandler(this, this.workerThread.getLooper());
        this.activity = activity;
        if(activity instanceof PayUtilListener) {
            this.listener = (PayUtilListener)activity;
        } else {
            throw new RuntimeException("Activity must implements PayUtilListener");
        }

        this.payInfo = new PayInfo();
        this.webView = new PayWebView(this.activity, this.payInfo);
        this.cachedResults = new HashMap<String, PayParamCache>();
    }

    final void showProgress() {
        if(this.listener != null) {
            this.listener.onPayProgressDialog();
        }

    }

    final void notifyException(int type) {
        if(this.listener != null) {
            this.listener.onPayException(type, null);
        }

    }

    /**
     * Message 4 goes to the worker, which then hands PayStarter to the UI thread.
     */
    final void startPay() {
        this.handler.sendEmptyMessage(4);
    }

    public void destroy() {
        if(this.workerThread != null) {
            // quitSafely, available from API 18, lets messages that are already due finish; quit
            // drops pending ones.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.workerThread.quitSafely();
            } else {
                this.workerThread.quit();
            }
        }

    }

    public void getPayParam(int paytype) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = paytype;
        this.handler.sendMessage(msg);
    }

    public void getPayType() {
        this.handler.sendEmptyMessage(1);
    }

    public List<PayTypeModel> getPayTypeModels() {
        return this.payInfo.getPayTypeModels();
    }

    public void setPayParam(String... paramArray) {
        this.payInfo.setPayParam(paramArray);
    }

    public void setToken(String token) {
        this.payInfo.setToken(token);
    }
}
