/*
 * Robolectric checks on JniHelper's WeChat entry points as they run through WXEntryActivity.
 * NativeGame shadows JniHelper's three callbacks and records each call in one static list. Each
 * JniHelper request is expected to make AppActivity start a WXEntryActivity, which entry() builds
 * from that intent. Where requests must be captured, WXAPIFactory is mocked statically inside
 * try-with-resources. The mock then ends when the test does.
 */
package com.sytetra.Center.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytetra.Center.AppActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import fenvazo.JniHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WXEntryActivityTest.NativeGame.class)
public class WXEntryActivityTest {
	/** What the native game gets through JniHelper's callbacks. */
	@Implements(JniHelper.class)
	public static class NativeGame {
		/**
		 * Static and shared by all tests, so start() clears it.
		 */
		static final List<String> calls = new ArrayList<String>();

		/**
		 * Runs in place of JniHelper.WxLoginCallBack and records the code it gets.
		 */
		@Implementation
		protected static void WxLoginCallBack(String code) {
			calls.add("login " + code);
		}

		@Implementation
		protected static void WxInstallCallBack(boolean result) {
			calls.add("installed " + result);
		}

		@Implementation
		protected static void WxShareCallBack() {
			calls.add("share");
		}
	}

	private AppActivity app;

	@Before
	public void start() {
		NativeGame.calls.clear();
		// Creating AppActivity first installs the handler that JniHelper's requests go through.
		app = Robolectric.setupActivity(AppActivity.class);
	}

	private WXEntryActivity entry() {
		// Uses the intent that the latest JniHelper request made AppActivity start.
		return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static IWXAPI weChatApi(MockedStatic<WXAPIFactory> factory) {
		IWXAPI api = mock(IWXAPI.class);
		// Any arguments return the same mock, so the activity's API object is the one the tests
		// verify.
		factory.when(() -> WXAPIFactory.createWXAPI(any(), anyString(), anyBoolean())).thenReturn(api);
		return api;
	}

	private static BaseReq sentTo(IWXAPI api) {
		ArgumentCaptor<BaseReq> req = ArgumentCaptor.forClass(BaseReq.class);
		// verify defaults to exactly one call, so a second sendReq would fail the test.
		verify(api).sendReq(req.capture());
		return req.getValue();
	}

	@Test
	public void isWXAppInstalledTellsGameWhetherWeChatIsThere() {
		// The first check runs before the package exists, and its return value is not tested.
		JniHelper.isWXAppInstalled();
		entry();
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Installing the package lets the next check find it.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		assertEquals("1", JniHelper.isWXAppInstalled());
		entry();
		// One callback per entry, in order: absent, then present.
		assertEquals(Arrays.asList("installed false", "installed true"), NativeGame.calls);
		assertEquals("1", JniHelper.isWXAppInstalled());
	}

	@Test
	public void sendAuthRequestGivesGameTheCode() {
		try (MockedStatic<WXAPIFactory> factory = mockStatic(WXAPIFactory.class)) {
			IWXAPI api = weChatApi(factory);
			JniHelper.sendAuthRequest();
			WXEntryActivity activity = entry();
			assertEquals("snsapi_userinfo", ((SendAuth.Req) sentTo(api)).scope);
			SendAuth.Resp cancelled = new SendAuth.Resp();
			// An errCode of -2 is expected to produce no login callback.
			cancelled.errCode = -2;
			cancelled.code = "NONE";
			activity.onResp(cancelled);
			SendAuth.Resp ok = new SendAuth.Resp();
			// errCode keeps its int default of 0, so only this response reaches the game.
			ok.code = "CODE7";
			activity.onResp(ok);
			assertEquals(Arrays.asList("login CODE7"), NativeGame.calls);
		}
	}

	@Test
	public void sharedWXSendsWebPageForScene() {
		try (MockedStatic<WXAPIFactory> factory = mockStatic(WXAPIFactory.class)) {
			IWXAPI api = weChatApi(factory);
			// Scene 1 must be carried through to the request.
			JniHelper.SharedWX(1);
			WXEntryActivity activity = entry();
			SendMessageToWX.Req req = (SendMessageToWX.Req) sentTo(api);
			assertEquals(1, req.scene);
			assertEquals("http://www.game.example/", req.message.mediaObject.webpageUrl);
			assertEquals("万人捕鱼尽在星空游戏中心", req.message.title);
			assertTrue(req.message.description.startsWith("《星空游戏中心》"));
			// The thumbnail bytes must decode as an image 48 pixels wide.
			Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
			assertEquals(48, thumb.getWidth());
			// A response with default fields is expected to end in the share callback.
			activity.onResp(new BaseResp() {});
			assertEquals(Arrays.asList("share"), NativeGame.calls);
		}
	}
}
