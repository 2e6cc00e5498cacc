/*
 * Robolectric tests for PayUtil and its pages. A token is fetched over plain HTTP through one
 * Proxy rule. AES-encrypted requests then go to an HTTPS gateway that is reached by a CONNECT
 * through a second Proxy rule. The tests also cover the WebView and activity that open the pay
 * page, and the errors reported on failure. Before each test, the gateway host's certificate goes
 * on the HTTPS server and OkHttp's Platform is swapped for one that trusts it. After each test the
 * saved Platform is put back.
 */
package sdk.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytetra.Center.AppActivity;
import com.sytetra.Center.Await;
import com.sytetra.Center.Proxy;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fenvazo.JniHelper;

@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {
	@Rule
	public final Proxy proxy = new Proxy();
	/** The HTTPS proxy: it answers each CONNECT and then the gateway's requests, on a certificate that OkHttp trusts. */
	@Rule
	public final Proxy gateway = new Proxy("https");
	/**
	 * Saved in start and restored in stop, so the trust swap doesn't leak into other tests.
	 */
	private Platform platform;
	private AppActivity app;
	/**
	 * Read from the activity's private field so the test drives the same PayUtil that JniHelper
	 * and the activity use.
	 */
	private PayUtil payUtil;

	@Before
	public void start() throws Exception {
		// The subject alternative name must match api.gateway.example, or OkHttp's hostname check
		// rejects the tunnelled connection.
		HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("api.gateway.example").build();
		final HandshakeCertificates certificates = new HandshakeCertificates.Builder().heldCertificate(certificate)
				.addTrustedCertificate(certificate.certificate()).build();
		// The true flag makes the server first take a plain CONNECT and then switch to TLS.
		gateway.server.useHttps(certificates.sslSocketFactory(), true);
		platform = Platform.Companion.get();
		// OkHttp takes its default trust manager from Platform. This one trusts only the test
		// certificate.
		Platform.Companion.resetForTests(new Platform() {
			@Override
			public X509TrustManager platformTrustManager() {
				return certificates.trustManager();
			}
		});
		app = Robolectric.setupActivity(AppActivity.class);
		payUtil = ReflectionHelpers.getField(app, "payUtil");
	}

	@After
	public void stop() {
		Platform.Companion.resetForTests(platform);
	}

	/**
	 * Each tunnelled call uses two queued responses. The first answers the CONNECT and, via
	 * UPGRADE_TO_SSL_AT_END, turns the socket into TLS. The second is the gateway's real reply.
	 */
	private void answer(MockResponse response) {
		gateway.server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
		gateway.server.enqueue(response);
	}

	/**
	 * The server records a CONNECT before each HTTPS request. This checks and discards it, then
	 * returns the request that travelled inside the tunnel.
	 */
	private RecordedRequest tunnelled() throws InterruptedException {
		assertEquals("CONNECT api.gateway.example:443 HTTP/1.1", gateway.server.takeRequest().getRequestLine());
		return gateway.server.takeRequest();
	}

	/**
	 * NO_WRAP keeps the Base64 on one line, so it can sit inside the JSON string bodies built
	 * below.
	 */
	private String encrypt(String plain) {
		return Base64.encodeToString(AesUtil.encrypt(plain, payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES()), Base64.NO_WRAP);
	}

	/** The JSON that a gateway request carries, AES-encrypted, in its info parameter. */
	private JSONObject info(RecordedRequest request) throws Exception {
		// Splits a request line of the form "GET target HTTP/1.1" and keeps the target.
		String url = request.getRequestLine().split(" ")[1];
		// Takes everything after "&info=", so info must come after another parameter and be last.
		// After one URL decode, any %2B still left is turned back into a plus, which Base64 needs.
		String info = URLDecoder.decode(Uri.parse(url).getEncodedQuery().split("&info=")[1], "UTF-8").replace("%2B", "+");
		byte[] plain = AesUtil.decrypt(Base64.decode(info, 0), payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES());
		return new JSONObject(new String(plain, "UTF-8"));
	}

	/**
	 * Builds a gateway reply with flag 1 and a msg holding the encrypted {"paramlist":[...]} JSON.
	 */
	private MockResponse params(String paramlist) {
		return new MockResponse().setBody("{\"flag\":\"1\",\"msg\":\"" + encrypt("{\"paramlist\":[" + paramlist + "]}") + "\"}");
	}

	/**
	 * Values are pasted in unescaped, so they must not contain quotes or backslashes.
	 */
	private static String param(String code, String value) {
		return "{\"paramcode\":\"" + code + "\",\"paramvalue\":\"" + value + "\"}";
	}

	@Test
	public void buyGlodByOpenAlipayOpensAlipayOnSecondLoadOnly() throws Exception {
		String types = "{\"flag\":\"1\",\"paytype\":\"" + encrypt("[{\"typeid\":\"3\",\"typename\":\"微信\",\"remark\":\"\"},"
				+ "{\"typeid\":\"4\",\"typename\":\"支付宝\",\"remark\":\"\"}]") + "\"}";
		proxy.server.enqueue(new MockResponse().setBody("TOKEN1"));
		answer(new MockResponse().setBody(types));
		answer(params(param("img", "http://pay.gateway.example/ali") + "," + param("Token", "HT")));
		// The token comes from the plain proxy, then two gateway exchanges follow: pay types, then
		// params. Work runs off the test thread, hence the wait for the img URL to load.
		JniHelper.buyGlodByOpenAlipay(600, "P1", proxy.server.url("/token").toString());
		PayWebView webView = payUtil.webView;
		Await.until(() -> "http://pay.gateway.example/ali".equals(shadowOf(webView).getLastLoadedUrl()));
		assertEquals("/token?payID=P1&money=600", proxy.server.takeRequest().getPath());
		RecordedRequest typesRequest = tunnelled();
		assertTrue(typesRequest.getRequestLine().startsWith("GET /AppAES1/AppAes_1st/YOUR_PAY_SYSTEM_ID?appid=YOUR_PAY_APP_ID&info="));
		assertEquals("TOKEN1", info(typesRequest).getString("token"));
		assertEquals(4, info(tunnelled()).getInt("paytypeid"));
		List<PayTypeModel> models = payUtil.getPayTypeModels();
		assertEquals("支付宝", models.get(1).getTypename());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The first time this scheme URL finishes loading, no activity starts.
		client.onPageFinished(webView, "alipays://platformapi/startapp?appId=1");
		assertNull(shadowOf(app).getNextStartedActivity());

		// After the clock moves 2 seconds and secondPay turns true, the same URL opens an activity
		// for that scheme.
		ShadowSystemClock.advanceBy(2, java.util.concurrent.TimeUnit.SECONDS);
		Await.until(() -> webView.secondPay);
		client.onPageFinished(webView, "alipays://platformapi/startapp?appId=1");
		assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(1, proxy.server.getRequestCount());
		// Four gateway records: two CONNECTs plus the types and params requests.
		assertEquals(4, gateway.server.getRequestCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void getPayParamStartsThePayThatParamsAskFor() throws Exception {
		payUtil.setToken("T1");
		// A reply with only img loads that URL in payUtil.webView and logs nothing under paysdk.
		answer(params(param("img", "http://pay.gateway.example/qr")));
		payUtil.getPayParam(3);
		Await.until(() -> "http://pay.gateway.example/qr".equals(shadowOf(payUtil.webView).getLastLoadedUrl()));
		assertTrue(ShadowLog.getLogsForTag("paysdk").isEmpty());

		payUtil.setToken("T2");
		// With isopen set to 1, the URL opens in PayWebViewActivity through its url extra instead.
		answer(params(param("img", "http://pay.gateway.example/open") + "," + param("isopen", "1")));
		payUtil.getPayParam(3);
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(PayWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://pay.gateway.example/open", page.getStringExtra("url"));

		payUtil.setToken("T3");
		// With Token, agent_id and agent_bill_id, HeepayPlugin.pay gets them comma-joined,
		// followed by 30.
		answer(params(param("Token", "HT") + "," + param("agent_id", "A7") + "," + param("agent_bill_id", "B9")));
		payUtil.getPayParam(3);
		Await.until(() -> !ShadowLog.getLogsForTag("HeepayPlugin").isEmpty());
		assertEquals("pay HT,A7,B9,30 (stand-in: not paid)", ShadowLog.getLogsForTag("HeepayPlugin").get(0).msg);
	}

	@Test
	public void errorsReachOnPayExceptionWithTheirType() throws Exception {
		// With an empty system id, PAY_SYSTEM_ID_EMPTY is reported without any gateway answer
		// queued.
		payUtil.setPayParam("YOUR_PAY_APP_ID", payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES(), "");
		payUtil.getPayType();
		Await.until(() -> ShadowLog.getLogsForTag("onPayException").size() == 1);
		payUtil.setPayParam("YOUR_PAY_APP_ID", payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES(), "SYS");
		// In order, these give RETURN_ERROR_DATA for flag 0, DECRYPT_EXCEPTION for a paytype that
		// won't decrypt, and GET_PAY_METHOD_FAILED for a dropped connection.
		MockResponse[] replies = {new MockResponse().setBody("{\"flag\":\"0\"}"),
				new MockResponse().setBody("{\"flag\":\"1\",\"paytype\":\"AAAA\"}"),
				new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)};
		for (int i = 0; i < replies.length; i++) {
			answer(replies[i]);
			payUtil.getPayType();
			// The first report is already logged, so reply i makes the total i + 2. The value is
			// copied to a final local for the lambda.
			final int count = i + 2;
			Await.until(() -> ShadowLog.getLogsForTag("onPayException").size() == count);
		}
		// A 500 on the params request is reported as GET_PAY_METHOD_FAILED as well.
		answer(new MockResponse().setResponseCode(500));
		payUtil.getPayParam(3);
		Await.until(() -> ShadowLog.getLogsForTag("onPayException").size() == 5);
		List<String> seen = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onPayException"))
			seen.add(item.msg);
		assertEquals(Arrays.asList("type=" + PayExceptionType.PAY_SYSTEM_ID_EMPTY.ordinal() + ",msg=null",
				"type=" + PayExceptionType.RETURN_ERROR_DATA.ordinal() + ",msg=null",
				"type=" + PayExceptionType.DECRYPT_EXCEPTION.ordinal() + ",msg=null",
				"type=" + PayExceptionType.GET_PAY_METHOD_FAILED.ordinal() + ",msg=null",
				"type=" + PayExceptionType.GET_PAY_METHOD_FAILED.ordinal() + ",msg=null"), seen);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payWebViewActivityLoadsUrlAndClickLoadsLink() throws Exception {
		PayWebViewActivity activity = Robolectric.buildActivity(PayWebViewActivity.class,
				new Intent().putExtra("url", "http://pay.gateway.example/list")).setup().get();
		// The activity's page is the first child of its content view.
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://pay.gateway.example/list", shadowOf(page).getLastLoadedUrl());
		assertSame(activity, shadowOf(page).getJavascriptInterface("JHBack"));
		// Every PayWebView made inside this block is a Mockito mock, so the view that click
		// creates only records loadUrl.
		try (MockedConstruction<PayWebView> views = mockConstruction(PayWebView.class)) {
			// Calls click from a separate thread, as a JavaScript bridge call would arrive. Idling
			// the main looper then runs the work click posted there.
			Thread bridge = new Thread(() -> activity.click("http://pay.gateway.example/go"));
			bridge.start();
			bridge.join();
			shadowOf(getMainLooper()).idle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			verify(views.constructed().get(0)).loadUrl("http://pay.gateway.example/go");
		}
	}

	@Test
	public void payWebViewClientOpensWeixinAndReadsAliPage() {
		// aliUrl marks which pages are read back, and imgId names the element whose value holds
		// the next address.
		PayInfo payInfo = new PayInfo();
		payInfo.setAliUrl("http://pay.gateway.example/ali");
		payInfo.setImgId("qr");
		PayWebView view = new PayWebView(app, payInfo);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// A weixin scheme URL is handed to an activity instead of being loaded.
		client.onPageFinished(view, "weixin://wap/pay?prepayid=1");
		assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), shadowOf(app).getNextStartedActivity().getData());
		// A page under aliUrl triggers JavaScript that navigates to the value of the element named
		// by imgId.
		client.onPageFinished(view, "http://pay.gateway.example/ali/page");
		assertEquals("javascript:window.location.href=document.getElementById('qr').value", shadowOf(view).getLastLoadedUrl());
	}
}
