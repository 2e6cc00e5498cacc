// Stand-in for the Heepay billing SDK, which is not here: it logs what it was asked and pays
// nothing.
package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

public class HeepayPlugin {
	public static void pay(Activity activity, String paramString) {
		Log.i("HeepayPlugin", "pay " + paramString + " (stand-in: not paid)");
	}
}
