/*
 * Creates a PayWebView for the activity with no payInfo and loads one URL in it.
 * PayWebViewActivity.click posts this task to the UI thread.
 */
package sdk.pay;

final class WebLoadTask implements Runnable {
    final PayWebViewActivity activity;
    private final String url;

    WebLoadTask(PayWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        PayWebView payWebView = new PayWebView(this.activity, null);
        payWebView.loadUrl(this.url);
    }
}
