/*
 * Shows a yes/no question on an activity with two buttons, and the dialog cannot be cancelled. The
 * Builder creates the instance at once and writes each setter into its fields, and build creates
 * the platform dialog. Only the message can be given as text; both button labels come from string
 * resources. An unset message or label stays null and is paired in Utils.assign with the message,
 * ok_text or cancel_text string.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.utility.Utils;

/** A question with a positive and a negative button. */
public class OptionsDialog {
    private final Activity activity;
    private android.app.AlertDialog dialog;
    private String message;
    private String positive;
    private String negative;
    private Listener listener;

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    private OptionsDialog(Activity activity) {
        this.activity = activity;
    }

    public static class Builder {
        private final OptionsDialog options;

        public Builder(Activity activity) {
            options = new OptionsDialog(activity);
        }

        public Builder message(String message) {
            options.message = message;
            return this;
        }

        /**
         * Resolves the resource through Restring against the activity, then reuses the text
         * setter.
         */
        public Builder message(int resourceId) {
            return message(Restring.getString(options.activity, resourceId));
        }

        public Builder positiveButton(int resourceId) {
            options.positive = Restring.getString(options.activity, resourceId);
            return this;
        }

        public Builder negativeButton(int resourceId) {
            options.negative = Restring.getString(options.activity, resourceId);
            return this;
        }

        public Builder listener(Listener listener) {
            options.listener = listener;
            return this;
        }

        public OptionsDialog build() {
            return options.init();
        }
    }

    private OptionsDialog init() {
        dialog = new android.app.AlertDialog.Builder(activity)
                .setMessage(Utils.assign(message, Restring.getString(activity, R.string.message))).setCancelable(false)
                .setPositiveButton(Utils.assign(positive, Restring.getString(activity, R.string.ok_text)), (d, w) -> {
                    // Both buttons report purpose 0 and a null backpack, so implementers must
                    // accept null; a Kotlin implementer declares Bundle?, as LocationDialogs does.
                    if (listener != null) listener.performPositiveAction(0, null);
                })
                .setNegativeButton(Utils.assign(negative, Restring.getString(activity, R.string.cancel_text)), (d, w) -> {
                    if (listener != null) listener.performNegativeAction(0, null);
                }).create();
        return this;
    }

    public void show() {
        // On a finishing activity nothing is shown, so no window is added to a screen that is
        // closing.
        if (!activity.isFinishing()) dialog.show();
    }
}
