/*
 * Writes debug messages to logcat under the "paysdk" tag, but only after setDebug(true); logging
 * is off until then.
 */
package sdk.pay;

import android.util.Log;

public class PayLogUtil {
    private static boolean debug = false;

    public static void setDebug(boolean flag) {
        debug = flag;
    }

    public static void log(String msg) {
        if(debug) {
            Log.d("paysdk", msg);
        }

    }
}
