/*
 * Starts payment on the UI thread from the values in payInfo. With an image URL, it opens
 * PayWebViewActivity when openUrl is "1", loads the URL with the secondPay flag for pay type "22",
 * and otherwise loads it plainly. Without an image URL, it joins the token, agent id, agent bill
 * id and pay type with commas and passes them to HeepayPlugin.pay.
 */
package sdk.pay;

import android.text.TextUtils;

import com.heepay.plugin.api.HeepayPlugin;

final class PayStarter implements Runnable {
    final PayUtil payUtil;

    PayStarter(PayUtil payUtil) {
        this.payUtil = payUtil;
    }

    @Override
    public final void run() {
        String imgUrl = this.payUtil.payInfo.getImgUrl();
        String openUrl = this.payUtil.payInfo.getOpenUrl();
        PayLogUtil.log("pay url = " + imgUrl + " openUrl = " + openUrl);
        if(!TextUtils.isEmpty(imgUrl)) {
            if(!TextUtils.isEmpty(openUrl) && "1".equals(openUrl)) {
                PayWebViewActivity.startActivity(this.payUtil.activity, imgUrl);
            } else if(this.payUtil.payInfo.getPayType().equals("22")) {
                // If the last pay type list had no type id 4, this load is treated as a repeat
                // payment regardless of the cache.
                if(!this.payUtil.typeFourFound) {
                    this.payUtil.secondPay = true;
                }

                this.payUtil.webView.loadPayUrl(imgUrl, this.payUtil.secondPay);
            } else {
                this.payUtil.webView.loadUrl(imgUrl);
            }
        } else {
            // For example, the values give "tok,a1,b2,22".
            String paramStr = this.payUtil.payInfo.getHuiToken() + "," + this.payUtil.payInfo.getAgentId() + "," + this.payUtil.payInfo.getAgentBillId() + "," + this.payUtil.payInfo.getPayType();
            PayLogUtil.log("pay  paramStr = " + paramStr);
            HeepayPlugin.pay(this.payUtil.activity, paramStr);
        }

    }
}
