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
                if(!this.payUtil.typeFourFound) {
                    this.payUtil.secondPay = true;
                }

                this.payUtil.webView.loadPayUrl(imgUrl, this.payUtil.secondPay);
            } else {
                this.payUtil.webView.loadUrl(imgUrl);
            }
        } else {
            String str = new StringBuilder(String.valueOf(this.payUtil.payInfo.getHuiToken())).append(",").append(this.payUtil.payInfo.getAgentId()).append(",").append(this.payUtil.payInfo.getAgentBillId()).append(",").append(this.payUtil.payInfo.getPayType()).toString();
            PayLogUtil.log("pay  paramStr = " + str);
            HeepayPlugin.pay(this.payUtil.activity, str);
        }

    }
}
