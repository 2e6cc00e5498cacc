// Stand-in for the WeChat SDK (a sign-in service), which is not here: only what WXEntryActivity uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
