/*
 * A JavaScript-enabled WebView tied to one PayInfo, with a PayWebViewClient given this view.
 * loadPayUrl records the secondPay flag and then loads the page. openWeixin opens any URL with a
 * VIEW intent. openExternalPay does nothing when its flag is false and otherwise starts an intent
 * parsed from the URL.
 */
package sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.net.URISyntaxException;

final class PayWebView extends WebView {
    final PayInfo payInfo;
    /**
     * Starts true and is overwritten by each loadPayUrl call.
     */
    boolean secondPay = true;

    PayWebView(Activity activity, PayInfo payInfo) {
        super(activity);
        this.payInfo = payInfo;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new PayWebViewClient(this));
    }

    final void loadPayUrl(String url, boolean secondPay) {
        // Set before loadUrl, so anything reading the flag during the load sees the new value.
        this.secondPay = secondPay;
        loadUrl(url);
    }

    static void openWeixin(PayWebView view, String url) {
        PayLogUtil.log("openWeixin url = " + url);
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static void openExternalPay(PayWebView view, String url, boolean secondPay) {
        PayLogUtil.log("openExternalPay url = " + url + " secondPay = " + secondPay);
        if (!secondPay) {
            return;
        }
        try {
            Intent intent = url.startsWith("intent://") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
        } catch (URISyntaxException e) {
            PayLogUtil.log("openExternalPay bad url = " + url);
        }
    }
}
