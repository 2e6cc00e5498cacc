// Stand-in for the WeChat SDK (a sign-in service), which is not here: only what WXEntryActivity uses.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
