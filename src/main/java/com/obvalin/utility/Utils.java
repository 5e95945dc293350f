/*
 * Static helpers for screens: blank checks, null fallbacks, URL opening, batch listeners and
 * visibility, soft keyboard control, tinted snackbars, battery level, file extensions, tap
 * throttling and dp conversion. Text checks share one rule, that input is trimmed before being
 * judged empty, through get and isEmpty(String). The only shared state is the last accepted tap
 * time, which isClickable keeps for the whole process. The other helpers keep no state between
 * calls.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;

import java.util.Collection;
import java.util.Locale;

public final class Utils {
    /**
     * Holds the time in milliseconds of the last tap that isClickable let through. It starts at
     * zero, so the first call always passes.
     */
    private static long lastClickTime;

    /** Shows message as the field's error when it is empty. */
    public static boolean isEmpty(EditText editText, String message) {
        // The trimmed text is checked, so a field holding only spaces counts as empty and gets the
        // error and the focus.
        if (!get(editText).isEmpty()) return false;
        editText.setError(message);
        editText.requestFocus();
        return true;
    }

    public static boolean isEmpty(String s) {
        // Blank text counts as empty: "  " trims to "" and gives true.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean hasData(String s) {
        return !isEmpty(s);
    }

    public static boolean hasData(Collection<?> c) {
        return !isEmpty(c);
    }

    public static String get(EditText editText) {
        // Surrounding spaces are dropped, so a field showing " ab " yields "ab".
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    public static String assign(String s, String fallback) {
        // An empty or blank s falls back, and a null fallback becomes "". For example, assign(" ",
        // null) gives "". A blank fallback is returned as it is.
        return isEmpty(s) ? assign(fallback) : s;
    }

    public static String assign(String s) {
        return s == null ? "" : s;
    }

    public static void redirectUserToUrl(Activity activity, String url) {
        try {
            // Any failure to start a viewer, such as no app handling the URL, is logged and not
            // thrown.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("Utils", "cannot open " + url);
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        // Null entries are skipped, so views that may be absent from a layout can be passed
        // directly.
        for (View v : views) if (v != null) v.setOnClickListener(listener);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View v : views) if (v != null) v.setVisibility(visibility);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View v = activity.getCurrentFocus();
        // With nothing focused, the window's decor view supplies the window token used to hide the
        // keyboard.
        hideSoftKeyboard(activity, v != null ? v : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity) {
        View v = activity.getCurrentFocus();
        // With no focused view to attach to, the window's soft input mode is set to visible
        // instead.
        if (v != null) showSoftKeyboard(activity, v);
        else activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        // Focus is requested first so that the keyboard attaches to this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, null, 0);
    }

    public static void snackBar(Activity activity, String message, int type) {
        snackBar(activity, message, null, type);
    }

    /** type: 0 error, 1 success, anything else information. */
    public static void snackBar(Activity activity, String message, View view, int type) {
        // With no view given, the snackbar anchors to the activity's content view. A missing
        // parent or a null message shows nothing.
        View parent = view != null ? view : activity.findViewById(android.R.id.content);
        if (parent == null || message == null) return;
        try {
            Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_LONG);
            // Tints are opaque ARGB values. The two- and three-argument overloads pass a null
            // view, and the two-argument one passes type 0, so it always shows the error tint.
            snackbar.setBackgroundTint(type == 0 ? 0xFFD32F2F : type == 1 ? 0xFF388E3C : 0xFF323232);
            snackbar.show();
        } catch (Exception e) {
            // Failures while building or showing the snackbar are logged together with the
            // message.
            Log.e("Utils", "snackBar: " + message);
        }
    }

    public static int getBatteryLevel(Context context) {
        // Registering a null receiver returns the last sticky battery broadcast without listening
        // for later ones.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is scaled to a percentage by integer division: level 45 of scale 50 gives 90.
        // Missing extras or a scale of zero give -1.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /** The extension of a file name or URL, lower case, without a query; null when there is none. */
    public static String fileExt(String url) {
        // The query and fragment are cut first, so "a/b.JPG?x=1" leaves "a/b.JPG", which gives
        // "jpg".
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, as in "a.b/c", so there is no
        // extension. A name ending in a dot gives "".
        if (dot < 0 || dot < path.lastIndexOf('/')) return null;
        return path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** False for a second tap within a second of the last accepted one. */
    public static boolean isClickable() {
        long now = System.currentTimeMillis();
        // A tap less than 1000 ms after the last accepted one is rejected and does not move the
        // window. At 1000 ms or later the tap is accepted and restarts the window.
        if (now - lastClickTime < 1000) return false;
        lastClickTime = now;
        return true;
    }

    public static int dpToPx(Context context, float dp) {
        // The dp value is multiplied by the screen density and rounded: 10 dp at density 2.75 is
        // 27.5, which becomes 28 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
