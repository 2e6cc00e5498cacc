/*
 * Robolectric checks on the buyHeepay path through PayInitActivity. The Proxy rule's MockWebServer
 * answers plain-HTTP requests, and ShadowHttpClient answers the gateway and records each URI in
 * asked. The first test decodes the recorded query as GBK, rebuilds the nine-field signed string,
 * and checks that the sign parameter equals its MD5. It then expects no further gateway request
 * for a repeated order id, a zero amount or an empty URL. The other tests cover a gateway error
 * reply and the toast chosen for each activity result.
 */
package com.sytetra.Center.heepay;

import static com.sytetra.Center.ShadowHttpClient.asked;
import static com.sytetra.Center.ShadowHttpClient.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sytetra.Center.AppActivity;
import com.sytetra.Center.Await;
import com.sytetra.Center.Proxy;
import com.sytetra.Center.ShadowHttpClient;
import com.sytetra.Center.heepay.common.DataHelper;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import fenvazo.JniHelper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http.impl.client", shadows = ShadowHttpClient.class)
public class PayInitActivityTest {
	/**
	 * Sets the JVM HTTP proxy to a MockWebServer for each test and clears it afterwards.
	 */
	@Rule
	public final Proxy proxy = new Proxy();
	private AppActivity app;

	@Before
	public void start() {
		// asked is static and outlives a test, so it is emptied before each one.
		asked.clear();
		// AppActivity must exist first, because its onCreate installs the handler that JniHelper
		// uses.
		app = Robolectric.setupActivity(AppActivity.class);
	}

	private void buy(int money, String payID, String url, String payType) {
		// The test expects user_ip to be taken from this body.
		proxy.server.enqueue(new MockResponse().setBody("<h1>My IP Address is 203.0.113.7</h1>"));
		JniHelper.buyHeepay(money, payID, url, payType);
		// PayInitActivity is built from the intent that buyHeepay made AppActivity start.
		Robolectric.buildActivity(PayInitActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	@Test
	public void buyHeepaySendsSignedOrderAndPays() throws Exception {
		ShadowHttpClient.server = uri -> reply(200, "<root><token_id>TK</token_id></root>");
		buy(600, "H1", "http://game.example/notify", "30");
		// Payment runs on background threads, so the test polls until the plugin logs.
		Await.until(() -> !ShadowLog.getLogsForTag("HeepayPlugin").isEmpty());
		// Token, agent id, order id and pay type, joined in that order.
		assertEquals("pay TK,YOUR_AGENT_ID,H1,30 (stand-in: not paid)", ShadowLog.getLogsForTag("HeepayPlugin").get(0).msg);

		Uri sent = Uri.parse(asked.get(0));
		Map<String, String> q = new HashMap<String, String>();
		// Values are decoded as GBK, the charset GatewayHelper encodes with, so the non-ASCII
		// goods_name round-trips.
		for (String pair : sent.getEncodedQuery().split("&"))
			q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "GBK"));
		assertEquals("600", q.get("pay_amt"));
		assertEquals("203.0.113.7", q.get("user_ip"));
		assertEquals("星空beans", q.get("goods_name"));
		// agent_bill_time is read back from the query, since it is set when the order is made.
		// return_url is expected to equal notify_url.
		String signed = "version=1&agent_id=YOUR_AGENT_ID&agent_bill_id=H1&agent_bill_time=" + q.get("agent_bill_time")
				+ "&pay_type=30&pay_amt=600&notify_url=http://game.example/notify&return_url=http://game.example/notify"
				+ "&user_ip=203.0.113.7&key=" + DataHelper.sign_key;
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
		// %032x on a positive BigInteger pads to 32 hex digits, matching the per-byte %02x form.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), q.get("sign"));

		buy(600, "H1", "http://game.example/notify", "30");
		buy(0, "H2", "http://game.example/notify", "30");
		buy(600, "H3", "", "30");
		// No event marks a request that is never sent, so a fixed wait stands in before counting.
		Thread.sleep(300);
		// A count of one shows that none of the last three orders reached the gateway.
		assertEquals(1, asked.size());
	}

	@Test
	public void gatewayErrorIsShownAndNotPaid() throws Exception {
		// The gateway answers with an error element instead of token_id.
		ShadowHttpClient.server = uri -> reply(200, "<root><error>商户号错误</error></root>");
		buy(600, "H4", "http://game.example/notify", "30");
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("handleMessage error:商户号错误", ShadowToast.getTextOfLatestToast());
		// An error must stop the flow before the plugin is called.
		assertTrue(ShadowLog.getLogsForTag("HeepayPlugin").isEmpty());
	}

	@Test
	public void resultsShowTheirToast() {
		// Built with no intent, because only onActivityResult is exercised.
		PayInitActivity activity = Robolectric.buildActivity(PayInitActivity.class).setup().get();
		// Each row gives an extra name, its value and the expected toast. respMessage rows use the
		// PayResult key={value} format.
		String[][] cases = {{"respCode", "01", "支付成功"}, {"respCode", "00", "处理中..."}, {"respCode", "-1", "支付失败"},
				{"respMessage", "resultStatus={9000};memo={};result={ok}", "支付成功"},
				{"respMessage", "resultStatus={8000};memo={};result={}", "支付结果确认中"},
				{"respMessage", "resultStatus={6001};memo={取消};result={}", "支付失败"}};
		for (String[] c : cases) {
			// Request code 0 and the same result code are used for every row, so only the extra
			// changes the outcome.
			activity.onActivityResult(0, 4128, new Intent().putExtra(c[0], c[1]));
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}
}
