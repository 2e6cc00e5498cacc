// Stand-in for the WeChat SDK (a sign-in service), which is not here: only what WXEntryActivity uses.
package com.tencent.mm.sdk.modelmsg;

public final class WXWebpageObject {
	public String webpageUrl;
}
