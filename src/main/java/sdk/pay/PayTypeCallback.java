/*
 * Handles the server's reply listing the available pay types, on an OkHttp thread. With flag "1",
 * the paytype field is decrypted when encryption is on and parsed as a JSON array of objects with
 * typeid, typename and remark. These replace payInfo's list, and the listener is told 2 seconds
 * later through handler message 8. Finding type id "4" also sets typeFourFound and at once queues
 * a parameter request for that type.
 */
package sdk.pay;

import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PayTypeCallback implements Callback {
    final PayUtil payUtil;

    PayTypeCallback(PayUtil payUtil) {
        this.payUtil = payUtil;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        PayLogUtil.log("getPayTypes onFailure ");
        this.payUtil.showProgress();
        this.payUtil.notifyException(PayExceptionType.GET_PAY_METHOD_FAILED.ordinal());
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // The HTTP status is not checked, so a reply that is not JSON ends in the catch below.
        String body = response.body().string();
        PayLogUtil.log("getPayTypes onResponse result = " + body);

        try {
            JSONObject result = new JSONObject(body);
            String flag = result.getString("flag");
            if (flag.equals("1")) {
                ArrayList<PayTypeModel> models = new ArrayList<PayTypeModel>();
                String payinfo = result.getString("paytype");
                if (payUtil.encrypted) {
                    byte[] bytes = AesUtil.decrypt(Base64.decode(payinfo, Base64.DEFAULT), payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES());
                    if (bytes == null) {
                        PayLogUtil.log("getPayTypes decryptResult exception");
                        payUtil.notifyException(PayExceptionType.DECRYPT_EXCEPTION.ordinal());
                        return;
                    }

                    payinfo = new String(bytes);
                }


                PayLogUtil.log("getPayTypes decrypt info = " + payinfo);
                JSONArray array = new JSONArray(payinfo);

                for (int i = 0; i < array.length(); i++) {
                    PayTypeModel model = new PayTypeModel();
                    JSONObject json = array.getJSONObject(i);
                    String typeid = json.getString("typeid");
                    model.setTypeid(typeid);
                    model.setTypename(json.getString("typename"));
                    model.setContactWay(json.getString("remark"));
                    // Queues message 2 for type 4 on the worker thread, which runs it
                    // independently of this loop and of the list stored below.
                    if ("4".equals(typeid)) {
                        payUtil.typeFourFound = true;
                        payUtil.getPayParam(Integer.parseInt(typeid));
                    }

                    models.add(model);
                }

                payUtil.payInfo.setPayTypeModels(models);
                // The listener is notified through PayHandler 2000 ms after the list is stored.
                payUtil.handler.sendEmptyMessageDelayed(8, 2000L);
            } else {
                PayLogUtil.log("getPayTypes flag exception");
                payUtil.notifyException(PayExceptionType.RETURN_ERROR_DATA.ordinal());
            }
        } catch (JSONException e) {
            PayLogUtil.log("getPayTypes json exception");
            // Every parse failure, including a missing field, is reported as
            // SERVER_CONNECTION_EXCEPTION.
            payUtil.notifyException(PayExceptionType.SERVER_CONNECTION_EXCEPTION.ordinal());
        }


    }
}
