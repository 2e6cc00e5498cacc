// Stand-in for the WeChat SDK (a sign-in service), which is not here: only what WXEntryActivity uses.
// Its API logs what it is asked and tells whether WeChat (com.tencent.mm) is installed; it
// reads no reply from WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.i("WXAPI", "sendReq type=" + req.getType() + " transaction=" + req.transaction);
				return isWXAppInstalled();
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
