/*
 * Bridges game requests to Android services. onCreate stores the Wi-Fi MAC address in
 * JniHelper.m_Mac, sets payUtil up with the four payment constants, and installs a Handler on
 * JniHelper.mHandler. That Handler is built on the UI thread, so its messages run there. A what of
 * 1 starts a payment, 2 opens an APK file with the package installer, 3 puts text on the
 * clipboard, and any other value is ignored. A payment shows a progress dialog and fetches a token
 * off the UI thread before handing it to payUtil. The listener callbacks on this class then
 * dismiss the dialog or show a failure toast.
 */
package com.sytetra.Center;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import com.sytetra.Center.junfubaopay.PayActivity;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

import fenvazo.JniHelper;
import sdk.pay.PayUtil;
import sdk.pay.PayUtilListener;

/**
 * 启动页：处理 JniHelper 发来的消息（1 支付宝支付，2 安装 APK，3 复制文本）
 */
@SuppressLint("HandlerLeak")
public class AppActivity extends Cocos2dxActivity implements PayUtilListener {
	private static final String PAY_APP_ID = "YOUR_PAY_APP_ID";
	private static final String PAY_KEY_AES = "YOUR_AES_KEY_16B";
	private static final String PAY_VECTOR_AES = "YOUR_AES_IV_16B_";
	private static final String PAY_SYSTEM_ID = "YOUR_PAY_SYSTEM_ID";

	private PayUtil payUtil;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Read once at creation, so later network changes do not update m_Mac.
		JniHelper.m_Mac = wifi.getConnectionInfo().getMacAddress();

		payUtil = new PayUtil(this);
		payUtil.setPayParam(PAY_APP_ID, PAY_KEY_AES, PAY_VECTOR_AES, PAY_SYSTEM_ID);

		JniHelper.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// arg1 carries the amount, and the data bundle must hold payID and url.
					buyByAlipay(msg.arg1, msg.getData().getString("payID"), msg.getData().getString("url"));
					break;
				case 2:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// A missing filePath gives new File(null), which throws NullPointerException.
					intent.setDataAndType(Uri.fromFile(new File(msg.getData().getString("filePath"))),
							"application/vnd.android.package-archive");
					startActivity(intent);
					break;
				case 3:
					((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(msg.getData().getString("text"));
					break;
				default:
					break;
				}
			}
		};
	}

	private void buyByAlipay(final int money, final String payID, final String url) {
		// Each call replaces progressDialog, so onPayProgressDialog can dismiss only the latest
		// dialog.
		progressDialog = ProgressDialog.show(this, "", "正在支付...", false, true, null);
		// getToken does blocking network I/O, which Android forbids on the UI thread.
		new Thread() {
			@Override
			public void run() {
				payUtil.setToken(PayActivity.getToken(url, payID, money));
				payUtil.getPayType();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		payUtil.destroy();
		super.onDestroy();
	}

	@Override
	public void onPayDataResult() {
		onPayProgressDialog();
		payUtil.getPayParam(4);
	}

	@Override
	public void onPayException(int type, String msg) {
		Log.e("onPayException", "type=" + type + ",msg=" + msg);
		// A toast must be made on a looper thread. runOnUiThread posts the work there when called
		// from another thread and runs it at once on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onPayProgressDialog() {
		// Null until the first payment has started.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
