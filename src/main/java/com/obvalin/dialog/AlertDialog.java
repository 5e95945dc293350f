/*
 * Shows a one-button message on top of an activity. The Builder creates the instance at once and
 * writes each setter straight into its fields, and build then makes the platform dialog, so
 * message, button and listener must be set before build. The dialog cannot be cancelled with back
 * or by touching outside, so the button is the only way to close it.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.utility.Utils;

/** A message with one button; the button closes it and calls the listener. */
public class AlertDialog {
    private final Activity activity;
    private android.app.AlertDialog dialog;
    private String message;
    private String button;
    /**
     * May stay null, in which case the button only closes the dialog.
     */
    private Listener listener;

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);
    }

    private AlertDialog(Activity activity) {
        this.activity = activity;
    }

    public static class Builder {
        private final AlertDialog alert;

        public Builder(Activity activity) {
            alert = new AlertDialog(activity);
        }

        public Builder message(String message) {
            alert.message = message;
            return this;
        }

        public Builder button(String button) {
            alert.button = button;
            return this;
        }

        public Builder listener(Listener listener) {
            alert.listener = listener;
            return this;
        }

        public AlertDialog build() {
            return alert.init();
        }
    }

    /**
     * Runs once per build; it creates the platform dialog now, and show only displays it later.
     */
    private AlertDialog init() {
        // The listener always gets a Bundle: some implementers take it as non-null.
        dialog = new android.app.AlertDialog.Builder(activity).setMessage(Utils.assign(message)).setCancelable(false)
                .setPositiveButton(Utils.assign(button, Restring.getString(activity, R.string.ok_text)), (d, w) -> {
                    if (listener != null) listener.performPostAlertAction(0, new Bundle());
                }).create();
        return this;
    }

    public void show() {
        // On a finishing activity nothing is shown, so no window is added to a screen that is
        // closing.
        if (!activity.isFinishing()) dialog.show();
    }
}
