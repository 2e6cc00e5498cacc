/*
 * Shows the URL from the "url" extra in a full-screen WebView with JavaScript enabled, and exposes
 * itself to page scripts as "JHBack". click shows a progress dialog and loads the given URL in a
 * new PayWebView that has no payInfo. The activity finishes itself whenever it is paused,
 * dismissing the dialog first.
 */
package sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PayWebViewActivity extends Activity {
    protected Dialog progressDialog;

    public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, PayWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Both steps are posted with runOnUiThread, so this method can be called from a thread other
     * than the UI thread.
     */
    public void click(String url) {
        PayLogUtil.log("onClick !!!!! str = " + url);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog has an empty title, can be cancelled and has no cancel listener. It
                // is kept in progressDialog so that onPause can dismiss it.
                progressDialog = ProgressDialog.show(PayWebViewActivity.this, "", "正在支付...", false, true, null);
            }
        });
        PayLogUtil.log("loadUrl url = " + url);
        this.runOnUiThread(new WebLoadTask(this, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "JHBack");
        webView.loadUrl(this.getIntent().getStringExtra("url"));
        this.setContentView(webView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(progressDialog != null && progressDialog.isShowing()) {
            PayLogUtil.log("dismiss");
            progressDialog.dismiss();
        }
        // Finishing here closes the page whenever another activity or app comes to the front.
        this.finish();
    }
}
