// Stand-in for the Jubao billing SDK, which is not here: it logs the order it got and pays
// nothing.
package com.fanwei.jubaosdk.shell;

import android.app.Activity;
import android.util.Log;

public class FWPay {
	public static void pay(Activity activity, PayOrder order) {
		Log.i("FWPay", "pay " + activity + " " + order + " (stand-in: not paid)");
	}
}
