/*
 * Static, mutable and process-wide: ReqType stays 0 until set to a request kind, and the install
 * flag starts false.
 */
package com.sytetra.Center;

public class Constants {
	// 当前微信请求类型，onResp 据此区分登录与分享
	public static int ReqType = 0;
	public static final int ReqType_Login = 1;
	public static final int ReqType_Share = 2;

	public static boolean WXisInstalled = false;
}
