/*
 * Robolectric tests for three static JniHelper calls. One hands a game-currency order to FWPay.
 * One finds the public IP by reading two pages served through the Proxy rule's mock server. One
 * maps the SIM subscriber ID to a provider number. The IP test relies on JniHelper.m_ipStr
 * surviving between calls, so it empties it before each scenario. The other two tests build an
 * AppActivity before calling JniHelper.
 */
package fenvazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sytetra.Center.AppActivity;
import com.sytetra.Center.Proxy;

import java.nio.charset.Charset;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JniHelperTest {
	@Rule
	public final Proxy proxy = new Proxy();

	/**
	 * Routes each request by its request line. The first page wraps the given text in an h1. The
	 * second page's body is written as GB2312 bytes. Anything else gets a 404. Request lines carry
	 * absolute URLs because the client sends them through the proxy.
	 */
	private void pages(final String cmyip, final String ip138) {
		proxy.server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (request.getRequestLine().startsWith("GET http://www.cmyip.com/ "))
					return new MockResponse().setBody("<html><h1>" + cmyip + "</h1></html>");
				if (request.getRequestLine().startsWith("GET http://city.ip138.com/ip2city.asp "))
					return new MockResponse().setBody(new Buffer().writeString(ip138, Charset.forName("GB2312")));
				return new MockResponse().setResponseCode(404);
			}
		});
	}

	@Test
	public void buyGlodGivesFWPayTheOrder() {
		AppActivity app = Robolectric.setupActivity(AppActivity.class);
		JniHelper.buyGlod(600, "G1");
		// The 600 and "G1" arguments show up as the amount and payId strings of the order. The
		// other order fields come from JniHelper itself.
		assertEquals("pay " + app + " appId=YOUR_APP_ID,amount=600,goodsName=星空游戏,remark=游戏币,payId=G1,"
				+ "playerId=YOUR_PLAYER_ID,channelId=android (stand-in: not paid)", ShadowLog.getLogsForTag("FWPay").get(0).msg);
	}

	@Test
	public void getAndroidIPExAsksPagesUntilFound() {
		JniHelper.m_ipStr = "";
		// The first page holds no address, so the lookup goes on to the second page, giving 2
		// requests.
		pages("Welcome", "您的IP地址是：[198.51.100.9] 来自：北京");
		assertEquals("198.51.100.9", JniHelper.getAndroidIPEx());
		assertEquals(2, proxy.server.getRequestCount());
		assertEquals("198.51.100.9", JniHelper.getAndroidIPEx());
		assertEquals(2, proxy.server.getRequestCount());

		JniHelper.m_ipStr = "";
		// Here the first page already has the address, so only one more request is made (2 to 3).
		pages("My IP Address is 203.0.113.7", "");
		assertEquals("203.0.113.7", JniHelper.getAndroidIPEx());
		assertEquals(3, proxy.server.getRequestCount());

		JniHelper.m_ipStr = "";
		// Neither page yields an address. Each of the two calls asks both pages (3 to 5 to 7), so
		// an empty result is not kept as a cached answer.
		pages("Welcome", "没有");
		assertEquals("", JniHelper.getAndroidIPEx());
		assertEquals("", JniHelper.getAndroidIPEx());
		assertEquals(7, proxy.server.getRequestCount());
	}

	@Test
	public void getProvidersNameByOperator() {
		AppActivity app = Robolectric.setupActivity(AppActivity.class);
		// Reading the subscriber ID needs READ_PHONE_STATE, so the test grants it before any case
		// runs.
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Each case pairs a subscriber ID with the expected provider number. IDs starting 46000 or
		// 46002 give 1, 46001 gives 2, and 46003 gives 3. The foreign 310260 ID also gives 3, and
		// a null ID gives 1.
		String[][] cases = {{"460001234567890", "1"}, {"460021234567890", "1"}, {"460011234567890", "2"},
				{"460031234567890", "3"}, {"310260000000000", "3"}, {null, "1"}};
		for (String[] c : cases) {
			shadowOf(telephony).setSubscriberId(c[0]);
			assertEquals(c[1], String.valueOf(JniHelper.getProvidersName()));
		}
	}
}
