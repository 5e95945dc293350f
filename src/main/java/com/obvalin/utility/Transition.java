/*
 * Starts activities by class with optional extras, either plainly or for a result, and can close
 * the calling screen afterwards. Every launch builds its Intent through the private intent helper,
 * which adds extras only when they are not null.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class Transition {
    /**
     * Keeps the calling screen open.
     */
    public static void transit(Activity activity, Class<?> target, Bundle extras) {
        transit(activity, target, false, extras);
    }

    /** With finishCurrent the calling screen is closed after the target starts. */
    public static void transit(Activity activity, Class<?> target, boolean finishCurrent, Bundle extras) {
        activity.startActivity(intent(activity, target, extras));
        // finish runs only after startActivity has returned, so the launch has already been
        // requested when the caller closes.
        if (finishCurrent) activity.finish();
    }

    public static void transitForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        // The result comes back to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent(activity, target, extras), requestCode);
    }

    public static void exit(Activity activity) {
        activity.finish();
    }

    private static Intent intent(Activity activity, Class<?> target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) intent.putExtras(extras);
        return intent;
    }
}
