/*
 * Pulls resultStatus and result out of a key={value};... string by plain substring search. A key
 * that is absent yields "".
 */
package com.sytetra.Center.heepay;

/**
 * 支付宝返回结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0)
			return "";
		start += prefix.length();
		// The value ends at the first "};" after its opening brace, or else at the last '}' in the
		// whole string. For "resultStatus={9000};memo={};result={ok}", resultStatus stops at the
		// first "};" and gives "9000", while result has no "};" after it and gives "ok".
		int end = content.indexOf("};", start);
		return content.substring(start, end < 0 ? content.lastIndexOf('}') : end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
