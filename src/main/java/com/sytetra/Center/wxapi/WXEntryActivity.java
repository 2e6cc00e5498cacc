/*
 * Acts as a short-lived bridge between native code and the WeChat SDK: onCreate creates and
 * registers the API, passes the launching intent to it, then picks a login, share or
 * installed-check action from intent extras and finishes. The chosen request kind is stored in the
 * shared Constants.ReqType, so that onResp, called by the SDK when a reply arrives through
 * handleIntent, can route a successful reply to the matching JniHelper callback. onNewIntent
 * repeats the handleIntent step for intents delivered to an existing instance.
 */
package com.sytetra.Center.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.sytetra.Center.Constants;
import com.sytetra.Center.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import fenvazo.JniHelper;
import fenvazo.Util;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent; handleIntent then lets the SDK
		// dispatch it to onReq or onResp on this handler.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		// handleIntent runs before initView, so a launch carrying an SDK reply reaches onResp
		// before any new request is considered.
		api.handleIntent(getIntent(), this);

		initView();

		// The activity finishes right after sending its request; the reply comes back as an intent
		// that handleIntent processes.
		finish();
	}

	private void initView() {

		// Extras are checked in this order, so an intent with several keys only triggers the first
		// match, and an intent with none sends nothing. ReqType is set before sending so
		// onRespCallBackOK can interpret the reply; the installed check answers at once and sets
		// none.
		if (getIntent().hasExtra("ReqWxLogin")) {
			Constants.ReqType = Constants.ReqType_Login;
			onSendAuthRequest();
		} else if (getIntent().hasExtra("ReqWxShare")) {
			Constants.ReqType = Constants.ReqType_Share;
			// The scene defaults to 0 when the extra is missing and is passed unchanged into
			// req.scene.
			int nType = getIntent().getIntExtra("ReqWxShareScene", 0);
			onWXShareURL(nType);
		} else if (getIntent().hasExtra("ReqWxInstalled")) {
			onWXIsInstalled();
		}
	}

	public void onWXIsInstalled() {
		// A null api counts as not installed; the result is cached in Constants.WXisInstalled and
		// reported to native code either way.
		if (api != null && api.isWXAppInstalled()) {
			Constants.WXisInstalled = true;
		} else {
			Constants.WXisInstalled = false;
		}

		JniHelper.WxInstallCallBack(Constants.WXisInstalled);
	}

	/**
	 * Any exception while building or sending the share is only logged, so no native callback
	 * follows in that case.
	 */
	public void onWXShareURL(int iScene) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.game.example/";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "万人捕鱼尽在星空游戏中心";
			msg.description = "《星空游戏中心》还原经典街机捕鱼玩法，并独创多剧情特色，亲近海洋个性随心，让我们在工作和学习之余享受放松和快乐。 ";
			msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.icon), true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "webpage" followed by the current millisecond clock value.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = iScene; /* 发分享 SendMessageToWX.Req.WXSceneSession */
			// 发收藏 SendMessageToWX.Req.WXSceneFavorite
			// 发朋友圈 SendMessageToWX.Req.WXSceneTimeline
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("catch", "catch");
		}
	}

	/**
	 * The auth code returned in SendAuth.Resp reaches native code through onRespCallBackOK.
	 */
	public void onSendAuthRequest() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq req) {
		// 3: 从微信获取消息, 4: 微信展示消息
		switch (req.getType()) {
		case 3:
			goToGetMsg();
			break;
		case 4:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK is acted on; cancellations, denials and other error codes fall to default
		// and produce no native callback.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			onRespCallBackOK(resp);
			break;
		default:
			break;
		}
	}

	private void onRespCallBackOK(BaseResp resp) {
		// Relies on ReqType still holding the value set when the request was sent; the login
		// branch casts the reply to SendAuth.Resp to read its code.
		if (Constants.ReqType == Constants.ReqType_Login) {
			String code = ((SendAuth.Resp) resp).code;
			JniHelper.WxLoginCallBack(code);
		} else if (Constants.ReqType == Constants.ReqType_Share) {
			JniHelper.WxShareCallBack();
		}
	}

	private void goToGetMsg() {
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
	}

	/**
	 * A null type yields the timestamp alone, e.g. "1234"-style digits with no prefix.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
