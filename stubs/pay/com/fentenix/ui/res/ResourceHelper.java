/*
 * Stand-in for the FenteNix pay SDK's resource lookup (see FenteNix).
 */
package com.fentenix.ui.res;

import android.content.Context;

public class ResourceHelper {
    /** The app's string resource of that name. */
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
