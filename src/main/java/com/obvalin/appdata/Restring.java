/*
 * Returns a string resource, or an empty string when no context is given.
 */
package com.obvalin.appdata;

import android.content.Context;

public final class Restring {
    private Restring() {
    }

    public static String getString(Context context, int resId) {
        return context == null ? "" : context.getString(resId);
    }
}
