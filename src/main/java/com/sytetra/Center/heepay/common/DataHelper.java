/*
 * Holds encoding names and the signing key passed to GatewayHelper.SignMd5.
 */
package com.sytetra.Center.heepay.common;

/**
 * 汇付支付
 */
public class DataHelper
{
	public static final String UTF8Encode = "UTF-8";
	public static final String GBKEncode = "GBK";
	public static final String sign_key = "YOUR_SIGN_KEY";
}
