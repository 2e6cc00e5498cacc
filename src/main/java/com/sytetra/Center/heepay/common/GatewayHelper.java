/*
 * Signs a GatewayModel and builds the GET address that submits it. SignMd5 hashes nine raw field
 * values plus the key, in a fixed order, as UTF-8 and returns 32 lowercase hex digits.
 * GatewaySubmitUrl appends thirteen fields plus that signature to GatewayInitUrl, encoding each
 * value as GBK. Both must be called with the same model values, or the signature will not match
 * the parameters sent.
 */
package com.sytetra.Center.heepay.common;

import com.sytetra.Center.heepay.GatewayModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 汇付网关签名与初始化地址
 */
public class GatewayHelper
{
	public static final String GatewayInitUrl = "https://pay.gateway.example/PayInit";

	public static String SignMd5(String key, GatewayModel model)
	{
		// Hashed exactly as concatenated. The field order, the '&' separators and the key placed
		// last all feed the digest, and no values are URL-encoded here.
		String src = "version=" + model.getversion() + "&agent_id=" + model.getagent_id()
				+ "&agent_bill_id=" + model.getagent_bill_id() + "&agent_bill_time=" + model.getagent_bill_time()
				+ "&pay_type=" + model.getpay_type() + "&pay_amt=" + model.getpay_amt()
				+ "&notify_url=" + model.getnotify_url() + "&return_url=" + model.getreturn_url()
				+ "&user_ip=" + model.getuser_ip() + "&key=" + key;
		try {
			StringBuilder sign = new StringBuilder();
			// %02x keeps leading zeros, so a byte of 0x0a becomes "0a" and the 16 digest bytes
			// always give 32 characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(src.getBytes(DataHelper.UTF8Encode)))
				sign.append(String.format("%02x", b));
			return sign.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Wrapped as unchecked so callers need no checked-exception handling.
			throw new IllegalStateException(e);
		}
	}

	public static String GatewaySubmitUrl(String sign, GatewayModel model)
	{
		// The sign pair is last. The other names and values are in the same order as the signed
		// string, followed by the four unsigned fields.
		String[][] params = {
				{"version", model.getversion()}, {"agent_id", model.getagent_id()},
				{"agent_bill_id", model.getagent_bill_id()}, {"agent_bill_time", model.getagent_bill_time()},
				{"pay_type", model.getpay_type()}, {"pay_amt", model.getpay_amt()},
				{"notify_url", model.getnotify_url()}, {"return_url", model.getreturn_url()},
				{"user_ip", model.getuser_ip()}, {"goods_name", model.getgoods_name()},
				{"goods_num", model.getgoods_num()}, {"goods_note", model.getgoods_note()},
				{"remark", model.getremark()}, {"sign", sign}};
		StringBuilder url = new StringBuilder(GatewayInitUrl);
		try {
			// The first pair gets '?' and the rest get '&'. Only values are encoded, in form
			// encoding where a space becomes '+', and a null value makes encode throw.
			for (int i = 0; i < params.length; i++)
				url.append(i == 0 ? '?' : '&').append(params[i][0]).append('=')
						.append(URLEncoder.encode(params[i][1], DataHelper.GBKEncode));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
