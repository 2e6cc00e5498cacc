/*
 * Handles the server's reply to the pay-parameter request made by PayHandler code 2, on an OkHttp
 * thread. On a successful reply with flag "1", the msg field is decoded, using Base64 and AES when
 * encryption is on. Each paramcode/paramvalue pair in its paramlist is then copied into payInfo,
 * the values are cached under token plus pay type, and startPay is called. Other outcomes report
 * an exception to the listener.
 */
package sdk.pay;

import android.util.Base64;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PayParamCallback implements Callback {
    final PayUtil payUtil;

    PayParamCallback(PayUtil payUtil) {
        this.payUtil = payUtil;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        PayLogUtil.log("doGetParams onFailure ");
        this.payUtil.showProgress();
        this.payUtil.notifyException(PayExceptionType.GET_PAY_METHOD_FAILED.ordinal());
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // Read before the status check so the body can be logged. string() consumes the body, so
        // it can be read only once.
        String body = response.body().string();
        PayLogUtil.log("doGetParams onResponse result = " + body);
        if (response.isSuccessful()) {
            String decryptedString = "";

            try {
                JSONObject result = new JSONObject(body);
                // A missing flag makes getString throw JSONException, which lands in the catch
                // below.
                String flag = result.getString("flag");
                if (flag.equals("1")) {
                    String msg = result.getString("msg");
                    if (payUtil.encrypted) {
                        byte[] bytes = AesUtil.decrypt(Base64.decode(msg, Base64.DEFAULT), payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES());
                        // decrypt returns null on any crypto failure. On this path no progress
                        // callback is sent before the exception.
                        if (bytes == null) {
                            payUtil.notifyException(PayExceptionType.DECRYPT_EXCEPTION.ordinal());
                            return;
                        }

                        // decrypt returns raw bytes, so they are turned back into UTF-8 text here
                        // for parsing below.
                        decryptedString = new String(bytes, "UTF-8");
                    }

                    JSONObject msgJson = new JSONObject(payUtil.encrypted ? decryptedString : msg);
                    JSONArray array = msgJson.getJSONArray("paramlist");
                    PayLogUtil.log("getPayParam array = " + array.toString());
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject jsonObj = array.getJSONObject(j);
                        String paramcode = jsonObj.getString("paramcode");
                        String paramvalue = jsonObj.getString("paramvalue");
                        // Unknown codes are ignored. An absent code leaves that payInfo field as
                        // it was, except the image URL, which PayHandler cleared before the
                        // request.
                        switch (paramcode) {
                            case "agent_id":
                                payUtil.payInfo.setAgentId(paramvalue);
                                break;
                            case "agent_bill_id":
                                payUtil.payInfo.setAgentBillId(paramvalue);
                                break;
                            case "Token":
                                payUtil.payInfo.setHuiToken(paramvalue);
                                break;
                            case "img":
                                payUtil.payInfo.setImgUrl(paramvalue);
                                break;
                            case "imgid":
                                payUtil.payInfo.setImgId(paramvalue);
                                break;
                            case "isopen":
                                payUtil.payInfo.setOpenUrl(paramvalue);
                                break;
                            case "aliurl":
                                payUtil.payInfo.setAliUrl(paramvalue);
                        }
                    }

                    String token = payUtil.payInfo.getToken();
                    String payType = payUtil.payInfo.getPayType();
                    String key = token + payType;
                    // The cache entry is built from payInfo rather than from the list, so fields
                    // missing from this reply are stored with whatever payInfo already held.
                    PayParamCache value = new PayParamCache(payUtil.payInfo.getAgentId(), payUtil.payInfo.getAgentBillId(), payUtil.payInfo.getHuiToken(), payUtil.payInfo.getImgUrl());
                    payUtil.cachedResults.put(key, value);
                    // Marks the parameters as fresh. PayHandler's cache-hit path sets this to true
                    // instead.
                    payUtil.secondPay = false;
                    payUtil.startPay();
                } else {
                    payUtil.showProgress();
                    payUtil.notifyException(PayExceptionType.RETURN_ERROR_DATA.ordinal());
                }
            } catch (JSONException e) {
                payUtil.showProgress();
                if (payUtil.listener != null) {
                    // Reports -1 together with the decrypted text. That text is still empty in
                    // plain mode, or if parsing failed before decryption.
                    payUtil.listener.onPayException(-1, decryptedString);
                }
            }
        } else {
            payUtil.showProgress();
            payUtil.notifyException(PayExceptionType.GET_PAY_METHOD_FAILED.ordinal());
        }

    }
}
