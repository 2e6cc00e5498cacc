/*
 * Runs the SDK's request steps on a worker-thread Looper, choosing the step by the code of the
 * message that PayUtil or a callback sent. Code 1 asks the server for the available pay types and
 * hands the reply to PayTypeCallback. Code 2 fetches the parameters for one pay type, or reuses
 * cached ones, and then starts payment. Code 4 posts the pay runnable to the activity's UI thread,
 * and code 8 tells the listener that the pay-type data is ready. Both request steps build a JSON
 * info object, optionally AES-encrypt and Base64-encode it, and append it to the request URL; all
 * shared state lives on the given PayUtil.
 */
package sdk.pay;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

final class PayHandler extends Handler {
    final PayUtil payUtil;

    public PayHandler(PayUtil payUtil, Looper looper) {
        super(looper);
        this.payUtil = payUtil;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                // Cleared before each lookup so a result left from an earlier one cannot reach
                // PayStarter. PayTypeCallback sets it again if the reply lists type id 4.
                payUtil.typeFourFound = false;
                String paySystemId2 = payUtil.payInfo.getPaySystemId();
                PayLogUtil.log("doGetPayType Appid = " + payUtil.payInfo.getAppId());
                // With no pay system id the URL cannot be formed. The listener gets the progress
                // callback and then PAY_SYSTEM_ID_EMPTY, and no request is sent.
                if(TextUtils.isEmpty(paySystemId2)) {
                    payUtil.showProgress();
                    payUtil.notifyException(PayExceptionType.PAY_SYSTEM_ID_EMPTY.ordinal());
                } else {
                    // The info payload is appended after "&info=". For example, id "s" and app id
                    // "a" give "s?appid=a&info=".
                    String param = paySystemId2 + "?appid=" + payUtil.payInfo.getAppId() + "&info=";
                    PayLogUtil.log("getPayType plainParam = " + param);
                    JSONObject finalParam = new JSONObject();

                    try {
                        finalParam.put("type", "sdk");
                        finalParam.put("paytype", "getpaytype");
                        finalParam.put("token", payUtil.payInfo.getToken());
                    } catch (JSONException e) {
                        payUtil.showProgress();
                        payUtil.notifyException(PayExceptionType.DATA_EXCEPTION.ordinal());
                        return;
                    }

                    String info = finalParam.toString();
                    String dest = "";
                    String encoded = "";
                    if (payUtil.encrypted) {
                        byte[] encryptedBytes = AesUtil.encrypt(info, payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES());
                        if (encryptedBytes == null) {
                            payUtil.showProgress();
                            payUtil.notifyException(PayExceptionType.ENCRYPT_EXCEPTION.ordinal());
                            return;
                        }

                        // Base64.DEFAULT breaks lines every 76 characters and adds a trailing
                        // newline; URLEncoder below escapes these as %0A.
                        dest = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
                        PayLogUtil.log("getPayType encrypt  dest = " + dest);
                        dest = dest.replace("+", "%2B");

                        try {
                            encoded = URLEncoder.encode(dest, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            payUtil.showProgress();
                            payUtil.notifyException(PayExceptionType.DATA_EXCEPTION.ordinal());
                            return;
                        }
                    }

                    // In plain mode the raw JSON is sent, escaped with Uri.encode instead of being
                    // encrypted.
                    String url = "https://api.gateway.example/AppAES1/AppAes_1st/" + param + (payUtil.encrypted ? encoded : Uri.encode(info));
                    PayLogUtil.log("getPayType url = " + url);
                    // A new client is built for each request, with 30-second connect and read
                    // timeouts. enqueue returns at once, and the reply arrives in PayTypeCallback
                    // on an OkHttp thread, not on this worker.
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
                    Request request = new Request.Builder().url(url).build();
                    client.newCall(request).enqueue(new PayTypeCallback(payUtil));
                }
                break;
            case 2:
                // arg1 carries the pay type number that was passed to PayUtil.getPayParam.
                int type = msg.arg1;
                String paySystemId1 = payUtil.payInfo.getPaySystemId();
                if(TextUtils.isEmpty(paySystemId1)) {
                    payUtil.showProgress();
                    payUtil.notifyException(PayExceptionType.PAY_SYSTEM_ID_EMPTY.ordinal());
                } else {
                    String payTypeId = "";
                    // Maps type 3 to id "30" and type 4 to "22"; any other type leaves the id
                    // empty. The JSON below still sends the raw type number, while PayStarter
                    // compares the stored id against "22".
                    switch(type) {
                        case 3:
                            payTypeId = "30";
                            break;
                        case 4:
                            payTypeId = "22";
                    }

                    // Stored before the cache key below is built, because that key reads the pay
                    // type back from payInfo.
                    payUtil.payInfo.setPayType(payTypeId);
                    String token = payUtil.payInfo.getToken();
                    String payType = payUtil.payInfo.getPayType();
                    String param = paySystemId1 + "?appid=" + payUtil.payInfo.getAppId() + "&info=";
                    JSONObject finalParam = new JSONObject();

                    try {
                        finalParam.put("type", "sdk");
                        finalParam.put("sdkinfo", "sdkinfo");
                        finalParam.put("token", token);
                        finalParam.put("paytypeid", type);
                    } catch (JSONException e) {
                        payUtil.showProgress();
                        payUtil.notifyException(PayExceptionType.DATA_EXCEPTION.ordinal());
                        return;
                    }

                    String info = finalParam.toString();
                    String encoded = "";
                    if (payUtil.encrypted) {
                        byte[] encryptedBytes = AesUtil.encrypt(info, payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES());
                        if (encryptedBytes == null) {
                            payUtil.showProgress();
                            payUtil.notifyException(PayExceptionType.ENCRYPT_EXCEPTION.ordinal());
                            return;
                        }

                        String dest = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
                        PayLogUtil.log("doGetParams dest encode = " + dest);
                        encoded = dest.replace("+", "%2B");

                        try {
                            encoded = URLEncoder.encode(encoded, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            payUtil.showProgress();
                            payUtil.notifyException(PayExceptionType.DATA_EXCEPTION.ordinal());
                            return;
                        }
                    }

                    String url = "https://api.gateway.example/AppAES1/AppAes_2nd/" + param + (payUtil.encrypted ? encoded : Uri.encode(info));
                    // Cleared so that an image URL left by an earlier pay type is not reused when
                    // the cache entry has none.
                    payUtil.payInfo.setImgUrl("");
                    // The key is the token joined to the mapped type id. For example, token "t1"
                    // and type 4 give "t122".
                    String cacheKey = token + payType;
                    boolean secondPay = false;
                    // On a cache hit the saved parameters are copied into payInfo and no request
                    // is sent. secondPay is then set so that PayStarter knows the parameters were
                    // reused.
                    if (payUtil.cachedResults.containsKey(cacheKey)) {
                        PayParamCache value = payUtil.cachedResults.get(cacheKey);
                        // Only a non-empty cached URL replaces the empty one set above. Otherwise
                        // PayStarter takes the plugin path.
                        if (!TextUtils.isEmpty(value.getImgUrl())) {
                            payUtil.payInfo.setImgUrl(value.getImgUrl());
                        }

                        payUtil.payInfo.setAgentId(value.getAgentId());
                        payUtil.payInfo.setAgentBillId(value.getAgentBillId());
                        payUtil.payInfo.setHuiToken(value.getHuiToken());
                        PayLogUtil.log("doGetParams hash value = " + value);
                        secondPay = true;
                    }

                    PayLogUtil.log("doGetParams secondPay = " + secondPay);
                    if (!secondPay) {
                        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
                        Request request = new Request.Builder().url(url).build();
                        // PayParamCallback fills payInfo, caches the values and calls startPay.
                        client.newCall(request).enqueue(new PayParamCallback(payUtil));
                    } else {
                        payUtil.secondPay = true;
                        payUtil.startPay();
                    }
                }
                break;
            case 4:
                // PayStarter touches views, so it is handed to the UI thread rather than run on
                // this worker.
                payUtil.activity.runOnUiThread(payUtil.payRunnable);
                break;
            case 8:
                // This message is sent by PayTypeCallback with a 2-second delay, after it stores
                // the pay type list.
                if(payUtil.listener != null) {
                    payUtil.listener.onPayDataResult();
                }
        }

    }
}
