package sdk.pay;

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

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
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
	private AppActivity app;
	private PayUtil payUtil;

	@Before
	public void start() {
		app = Robolectric.setupActivity(AppActivity.class);
		payUtil = ReflectionHelpers.getField(app, "payUtil");
	}

	private String encrypt(String plain) {
		return Base64.encodeToString(AesUtil.encrypt(plain, payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES()), Base64.NO_WRAP);
	}

	/** The JSON that a gateway request carries, AES-encrypted, in its info parameter. */
	private JSONObject info(RecordedRequest request) throws Exception {
		String url = request.getRequestLine().split(" ")[1];
		String info = URLDecoder.decode(Uri.parse(url).getEncodedQuery().split("&info=")[1], "UTF-8").replace("%2B", "+");
		byte[] plain = AesUtil.decrypt(Base64.decode(info, 0), payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES());
		return new JSONObject(new String(plain, "UTF-8"));
	}

	private MockResponse params(String paramlist) {
		return new MockResponse().setBody("{\"flag\":\"1\",\"msg\":\"" + encrypt("{\"paramlist\":[" + paramlist + "]}") + "\"}");
	}

	private static String param(String code, String value) {
		return "{\"paramcode\":\"" + code + "\",\"paramvalue\":\"" + value + "\"}";
	}

	@Test
	public void buyGlodByOpenAlipayOpensAlipayOnSecondLoadOnly() throws Exception {
		final String types = "{\"flag\":\"1\",\"paytype\":\"" + encrypt("[{\"typeid\":\"3\",\"typename\":\"微信\",\"remark\":\"\"},"
				+ "{\"typeid\":\"4\",\"typename\":\"支付宝\",\"remark\":\"\"}]") + "\"}";
		final MockResponse alipay = params(param("img", "http://pay.gateway.example/ali") + "," + param("Token", "HT"));
		proxy.server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String line = request.getRequestLine();
				return line.contains("AppAes_1st") ? new MockResponse().setBody(types)
						: line.contains("AppAes_2nd") ? alipay : new MockResponse().setBody("TOKEN1");
			}
		});
		JniHelper.buyGlodByOpenAlipay(600, "P1", proxy.server.url("/token").toString());
		PayWebView webView = payUtil.webView;
		Await.until(() -> "http://pay.gateway.example/ali".equals(shadowOf(webView).getLastLoadedUrl()));
		assertEquals("/token?payID=P1&money=600", proxy.server.takeRequest().getPath());
		RecordedRequest typesRequest = proxy.server.takeRequest();
		assertTrue(typesRequest.getRequestLine().startsWith("GET http://api.gateway.example/AppAES1/AppAes_1st/YOUR_PAY_SYSTEM_ID?appid=YOUR_PAY_APP_ID&info="));
		assertEquals("TOKEN1", info(typesRequest).getString("token"));
		assertEquals(4, info(proxy.server.takeRequest()).getInt("paytypeid"));
		List<PayTypeModel> models = payUtil.getPayTypeModels();
		assertEquals("支付宝", models.get(1).getTypename());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, "alipays://platformapi/startapp?appId=1");
		assertNull(shadowOf(app).getNextStartedActivity());

		ShadowSystemClock.advanceBy(2, java.util.concurrent.TimeUnit.SECONDS);
		Await.until(() -> webView.secondPay);
		client.onPageFinished(webView, "alipays://platformapi/startapp?appId=1");
		assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(3, proxy.server.getRequestCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void getPayParamStartsThePayThatParamsAskFor() throws Exception {
		payUtil.setToken("T1");
		proxy.server.enqueue(params(param("img", "http://pay.gateway.example/qr")));
		payUtil.getPayParam(3);
		Await.until(() -> "http://pay.gateway.example/qr".equals(shadowOf(payUtil.webView).getLastLoadedUrl()));

		payUtil.setToken("T2");
		proxy.server.enqueue(params(param("img", "http://pay.gateway.example/open") + "," + param("isopen", "1")));
		payUtil.getPayParam(3);
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(PayWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://pay.gateway.example/open", page.getStringExtra("url"));

		payUtil.setToken("T3");
		proxy.server.enqueue(params(param("Token", "HT") + "," + param("agent_id", "A7") + "," + param("agent_bill_id", "B9")));
		payUtil.getPayParam(3);
		Await.until(() -> !ShadowLog.getLogsForTag("HeepayPlugin").isEmpty());
		assertEquals("pay HT,A7,B9,30 (stand-in: not paid)", ShadowLog.getLogsForTag("HeepayPlugin").get(0).msg);
	}

	@Test
	public void errorsReachOnPayExceptionWithTheirType() throws Exception {
		payUtil.setPayParam("YOUR_PAY_APP_ID", payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES(), "");
		payUtil.getPayType();
		Await.until(() -> ShadowLog.getLogsForTag("onPayException").size() == 1);
		payUtil.setPayParam("YOUR_PAY_APP_ID", payUtil.payInfo.getKeyAES(), payUtil.payInfo.getVectorAES(), "SYS");
		MockResponse[] replies = {new MockResponse().setBody("{\"flag\":\"0\"}"),
				new MockResponse().setBody("{\"flag\":\"1\",\"paytype\":\"AAAA\"}"),
				new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)};
		for (int i = 0; i < replies.length; i++) {
			proxy.server.enqueue(replies[i]);
			payUtil.getPayType();
			final int count = i + 2;
			Await.until(() -> ShadowLog.getLogsForTag("onPayException").size() == count);
		}
		List<String> seen = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onPayException"))
			seen.add(item.msg);
		assertEquals(Arrays.asList("type=" + PayExceptionType.PAY_SYSTEM_ID_EMPTY.ordinal() + ",msg=null",
				"type=" + PayExceptionType.RETURN_ERROR_DATA.ordinal() + ",msg=null",
				"type=" + PayExceptionType.DECRYPT_EXCEPTION.ordinal() + ",msg=null",
				"type=" + PayExceptionType.GET_PAY_METHOD_FAILED.ordinal() + ",msg=null"), seen);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payWebViewActivityLoadsUrlAndClickLoadsLink() {
		PayWebViewActivity activity = Robolectric.buildActivity(PayWebViewActivity.class,
				new Intent().putExtra("url", "http://pay.gateway.example/list")).setup().get();
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://pay.gateway.example/list", shadowOf(page).getLastLoadedUrl());
		assertSame(activity, shadowOf(page).getJavascriptInterface("JHBack"));
		try (MockedConstruction<PayWebView> views = mockConstruction(PayWebView.class)) {
			activity.click("http://pay.gateway.example/go");
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			verify(views.constructed().get(0)).loadUrl("http://pay.gateway.example/go");
		}
	}

	@Test
	public void payWebViewClientOpensWeixinAndReadsAliPage() {
		PayInfo payInfo = new PayInfo();
		payInfo.setAliUrl("http://pay.gateway.example/ali");
		payInfo.setImgId("qr");
		PayWebView view = new PayWebView(app, payInfo);
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageFinished(view, "weixin://wap/pay?prepayid=1");
		assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), shadowOf(app).getNextStartedActivity().getData());
		client.onPageFinished(view, "http://pay.gateway.example/ali/page");
		assertEquals("javascript:window.location.href=document.getElementById('qr').value", shadowOf(view).getLastLoadedUrl());
	}
}
