/*
 * Robolectric checks on PayActivity and JunPayUtils. ShadowHttpClient answers URIs containing
 * "getpaytype" with PAY_TYPES and all others with SDK_INFO. In the full-flow test a separate
 * MockWebServer plays the game's token endpoint. Tests also drive JunPayUtils directly through a
 * main-looper handler that records each message code. They check that a second JunPay call makes
 * no new request, and that each failure ends in its own toast.
 */
package com.sytetra.Center.junfubaopay;

import static com.sytetra.Center.ShadowHttpClient.asked;
import static com.sytetra.Center.ShadowHttpClient.reply;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sytetra.Center.AppActivity;
import com.sytetra.Center.Await;
import com.sytetra.Center.ShadowHttpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import evnodor.JunPayConstant;
import evnodor.JunPayInfo;
import evnodor.JunPayUtils;
import fenvazo.JniHelper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http.impl.client", shadows = ShadowHttpClient.class)
public class PayActivityTest {
	/**
	 * Two offered types, typeid "3" then "4", so type 4 sits at index 1.
	 */
	private static final String PAY_TYPES = "{\"flag\":\"1\",\"paytype\":[{\"typeid\":\"3\",\"typename\":\"微信\"},{\"typeid\":\"4\",\"typename\":\"支付宝\"}]}";
	/**
	 * Channel c1 with three params: agent_id A7, agent_bill_id B9 and Token HT.
	 */
	private static final String SDK_INFO = "{\"flag\":\"1\",\"msg\":{\"channelid\":\"c1\",\"paramlist\":[{\"paramcode\":\"agent_id\",\"paramvalue\":\"A7\"},"
			+ "{\"paramcode\":\"agent_bill_id\",\"paramvalue\":\"B9\"},{\"paramcode\":\"Token\",\"paramvalue\":\"HT\"}]}}";

	@Before
	public void jftServer() {
		asked.clear();
		// One answer function serves both request kinds, told apart by the URI.
		ShadowHttpClient.server = uri -> reply(200, uri.contains("getpaytype") ? PAY_TYPES : SDK_INFO);
	}

	@Test
	public void buyJFBPaysWithParamsOfChosenType() throws Exception {
		try (MockWebServer game = new MockWebServer()) {
			game.enqueue(new MockResponse().setBody("TOKEN1"));
			AppActivity app = Robolectric.setupActivity(AppActivity.class);
			// Amount 600, order P1 and pay type 4, with the token URL pointing at the local
			// server.
			JniHelper.buyJFB(600, "P1", game.url("/jft/token").toString(), 4);
			Intent intent = shadowOf(app).getNextStartedActivity();
			// The PayActivity is built from the intent that buyJFB made AppActivity start.
			Robolectric.buildActivity(PayActivity.class, intent).setup();
			Await.until(() -> !ShadowLog.getLogsForTag("HeepayPlugin").isEmpty());
			// The token request carries payID and money as query parameters.
			assertEquals("/jft/token?payID=P1&money=600", game.takeRequest().getPath());
			// The pay-type list is fetched first with the game's token, then the params for type
			// 4.
			assertEquals("https://api.evnodor.com/jft/sdk/getpaytype?token=TOKEN1", asked.get(0));
			assertEquals("https://api.evnodor.com/jft/sdk/getsdkinfo?token=TOKEN1&paytypeid=4", asked.get(1));
			// The params are joined token, agent id, bill id and pay type, as PayActivity does.
			assertEquals("pay HT,A7,B9,22 (stand-in: not paid)", ShadowLog.getLogsForTag("HeepayPlugin").get(0).msg);
		}
	}

	private final List<Integer> received = new CopyOnWriteArrayList<Integer>();
	/**
	 * Records each message code on the main looper, so tests can wait for a given step.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), msg -> received.add(msg.what));

	@Test
	public void junPayAgainReusesParamsWithoutRequest() throws Exception {
		AppActivity app = Robolectric.setupActivity(AppActivity.class);
		JunPayInfo info = new JunPayInfo();
		JunPayUtils utils = new JunPayUtils();
		// Starts from a known token, skipping PayActivity and the token server.
		utils.InitJunGetPayType(app, handler, info, "TOKEN1");
		Await.until(() -> received.contains(JunPayConstant.INIT_JUNRESULT));
		for (int n = 1; n <= 2; n++) {
			// Index 0 selects the first listed type, typeid "3".
			utils.JunPay(app, handler, info, 0);
			final int count = n;
			Await.until(() -> received.stream().filter(w -> w == JunPayConstant.INIT_JUNPAYINFO).count() == count);
			// Still two requests after the second round, so the params are reused and not fetched
			// again.
			assertEquals(2, asked.size());
			assertEquals("HT,A7,B9,30", info.getHuiToken() + "," + info.getAgent_id() + "," + info.getAgent_bill_id() + "," + info.getPayType());
		}
	}

	@Test
	public void errorsEndWithTheirToast() throws Exception {
		AppActivity app = Robolectric.setupActivity(AppActivity.class);
		// A null token is rejected at once, so the toast is checked without waiting.
		new JunPayUtils().InitJunGetPayType(app, handler, new JunPayInfo(), null);
		assertEquals("提交数据错误，充值失败!", ShadowToast.getTextOfLatestToast());

		// Each row gives status, body, token and expected toast: an empty token, flag 0, a 500
		// status and a non-JSON body.
		String[][] cases = {{"200", PAY_TYPES, "", "无效Token!"}, {"200", "{\"flag\":\"0\"}", "T", "返回数据错误!"},
				{"500", PAY_TYPES, "T", "获取支付方式失败!"}, {"200", "<html>", "T", "服务器连接异常!"}};
		for (String[] c : cases) {
			// The lambda reads this row's status and body each time it is called.
			ShadowHttpClient.server = uri -> reply(Integer.parseInt(c[0]), c[1]);
			new JunPayUtils().InitJunGetPayType(app, handler, new JunPayInfo(), c[2]);
			Await.until(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Only the three rows with token T reach the server. The null and empty tokens send
		// nothing.
		assertEquals(3, asked.size());
	}
}
