/*
 * Stand-in for the FenteNix pay SDK's log (see FenteNix).
 */
package com.fentenix.utils;

import android.util.Log;

public class LogUtil {
    public static void debug(String msg) {
        Log.d("FenteNix", msg);
    }
}
