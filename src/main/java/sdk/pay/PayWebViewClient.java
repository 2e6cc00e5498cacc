package sdk.pay;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PayWebViewClient extends WebViewClient {
    final PayWebView webView;

    PayWebViewClient(PayWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Network images are unblocked once the page has finished loading.
        view.getSettings().setBlockNetworkImage(false);
        if(!view.getSettings().getLoadsImagesAutomatically()) {
            PayLogUtil.log("setLoadsImagesAutomatically");
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        PayLogUtil.log("onPageFinished url = " + url);
        if(!url.startsWith("alipays://") && !url.contains("alipayqr") && !url.startsWith("intent://")) {
            if(url.startsWith("weixin://")) {
                PayWebView.openWeixin(this.webView, url);
            } else if(this.webView.payInfo != null && url.startsWith(this.webView.payInfo.getAliUrl())) {
                PayLogUtil.log("Aliurl!!!!");
                this.webView.loadUrl("javascript:window.location.href=document.getElementById('" + this.webView.payInfo.getImgId() + "').value");
            }
        } else {
            PayWebView.openExternalPay(this.webView, url, this.webView.secondPay);
        }

    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        PayLogUtil.log("onReceivedError failingUrl = " + failingUrl);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        PayLogUtil.log("onReceivedError failingUrl = " + request.getUrl());
    }
}
