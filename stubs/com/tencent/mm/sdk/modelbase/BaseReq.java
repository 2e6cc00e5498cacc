// Stand-in for the WeChat SDK (a sign-in service), which is not here: only what WXEntryActivity uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
