/*
 * Runs one payment from its intent extras payID, url, money and payType. onCreate fetches a token
 * on a background thread and posts it to handler as GET_TOKEN. The handler then steps through
 * JunPayUtils, passing the same junPayInfo each time. INIT_JUNRESULT picks the listed pay type
 * whose typeid matches payType, and INIT_JUNPAYINFO hands four junPayInfo values to
 * HeepayPlugin.pay and finishes. getToken is static and is also called by AppActivity.
 */
package com.sytetra.Center.junfubaopay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.heepay.plugin.api.HeepayPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import evnodor.JunPayConstant;
import evnodor.JunPayInfo;
import evnodor.JunPayTypeModel;
import evnodor.JunPayUtils;

/**
 * 骏付通支付调用
 */
@SuppressLint("HandlerLeak")
public class PayActivity extends Activity {
	/**
	 * One instance is passed to every JunPayUtils call and read back here, so it carries data from
	 * step to step.
	 */
	private final JunPayInfo junPayInfo = new JunPayInfo();
	private final JunPayUtils junPayUtils = new JunPayUtils();
	/**
	 * Set in onCreate before the token thread starts, so it is in place when INIT_JUNRESULT
	 * arrives.
	 */
	private int _payType;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case JunPayConstant.GET_TOKEN:
				// msg.obj is the token string, or null when getToken failed.
				junPayUtils.InitJunGetPayType(PayActivity.this, handler, junPayInfo, (String) msg.obj);
				break;
			case JunPayConstant.INIT_JUNRESULT:
				List<JunPayTypeModel> models = junPayInfo.getJunPayTypeModels();
				for (int i = 0; i < models.size(); i++) {
					// Matched as text, so a payType of 4 selects the model whose typeid is "4".
					if (models.get(i).getTypeid().equals(String.valueOf(_payType))) {
						junPayUtils.JunPay(PayActivity.this, handler, junPayInfo, i);
						// return, not break, so the finish() below is skipped while the payment
						// continues.
						return;
					}
				}
				// No listed type matches, so the activity closes without paying.
				finish();
				break;
			case JunPayConstant.INIT_JUNPAYINFO:
				// The comma-joined order is token, agent id, bill id and pay type.
				HeepayPlugin.pay(PayActivity.this, junPayInfo.getHuiToken() + "," + junPayInfo.getAgent_id()
						+ "," + junPayInfo.getAgent_bill_id() + "," + junPayInfo.getPayType());
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String payID = getIntent().getStringExtra("payID");
		final String url = getIntent().getStringExtra("url");
		// When an extra is missing, money and _payType fall back to 0.
		final int money = getIntent().getIntExtra("money", 0);
		_payType = getIntent().getIntExtra("payType", 0);
		Log.e("onCreate", "money=" + money + ",payID=" + payID + ",URL=" + url + ",payType=" + _payType);

		new Thread() {
			@Override
			public void run() {
				// obtainMessage puts the token in obj, and sendToTarget delivers it on the main
				// looper that handler was created on.
				handler.obtainMessage(JunPayConstant.GET_TOKEN, getToken(url, payID, money)).sendToTarget();
			}
		}.start();
	}

	/**
	 * 向游戏服务器请求支付 token，失败时返回 null
	 */
	public static String getToken(String url, String payID, int money) {
		try {
			// Concatenated as is, with no URL encoding: a base url, payID P1 and money 600 give
			// url + "?payID=P1&money=600".
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?payID=" + payID + "&money=" + money).openConnection();
			// Connecting and reading each get up to 3000 ms. A timeout is an IOException and
			// yields null.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			// Any status other than 200 yields null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			StringBuilder token = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line body comes back joined on one line.
			while ((line = reader.readLine()) != null)
				token.append(line);
			reader.close();
			return token.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
