/*
 * Shows a non-cancellable terms-and-conditions dialog that the user closes by ticking a checkbox
 * and pressing the action button. Callers set it up through the nested Builder, whose build()
 * fills default texts and calls init() to create the Dialog and wire the click handlers. show()
 * must then be called to display it. The checkbox state lives in the image view's tag, which both
 * the checkbox row and the action button read. Tapping the message opens a web view with the terms
 * URL, and a confirmed press reports purpose and backpack to the listener.
 */
package com.obvalin.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.obvalin.R
import com.obvalin.activities.DynamicSideMenuWebView
import com.obvalin.appdata.Restring
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

class TermsConditionDialog {

    companion object {

        private val TAG: String = TermsConditionDialog::class.java.simpleName
    }

    /**
     * Created in init() and stays null if init() failed; dismiss() clears it, after which show()
     * and isShowing() do nothing.
     */
    private var alertDialog: Dialog? = null
    private var listener: Listener? = null
    private var activity: Activity? = null
    /**
     * Returned as-is to the listener and may be null.
     */
    private var backpack: Bundle? = null

    /**
     * Caller-chosen value handed back unchanged to performPostAlertAction, so one listener can
     * tell several dialogs apart.
     */
    private var purpose: Int = 0

    private var title: String? = null
    private var message: String? = null
    private var termsUrl: String? = null
    private var actionButton: String? = null

    private var tvMessage: TextView? = null
    /**
     * Its tag holds the drawable id meaning checked or unchecked; the error icon is only ever set
     * as a background, so the tag never records it.
     */
    private var vCheckbox: AppCompatImageView? = null
    private var llCheckbox: LinearLayout? = null



    /**
     * Called only after the box is ticked and the dialog has been dismissed.
     */
    interface Listener {
        fun performPostAlertAction(purpose: Int, backpack: Bundle?)
    }

    class Builder {

        private val alertDialog: TermsConditionDialog

        /**
         * An activity that implements Listener becomes the listener automatically; a later
         * listener() call replaces it, even with null.
         */
        constructor(activity: Activity?) {
            alertDialog = TermsConditionDialog()
            alertDialog.activity = activity
            if (activity is Listener)
                alertDialog.listener = activity
        }

        constructor(fragment: Fragment) {
            alertDialog = TermsConditionDialog()
            // fragment.activity is null for a detached fragment; init() then throws on activity!!,
            // the exception is printed and no Dialog is created.
            alertDialog.activity = fragment.activity
            if (fragment is Listener)
                alertDialog.listener = fragment
        }

        fun purpose(purpose: Int): Builder {
            alertDialog.purpose = purpose
            return this
        }

        fun listener(listener: Listener?): Builder {
            alertDialog.listener = listener
            return this
        }

        fun backpack(backpack: Bundle?): Builder {
            alertDialog.backpack = backpack
            return this
        }

        fun title(resourceId: Int): Builder {
            return title(Restring.getString(alertDialog.activity, resourceId))
        }

        fun title(title: String?): Builder {
            alertDialog.title = title
            return this
        }

        fun message(resourceId: Int): Builder {
            return message(Restring.getString(alertDialog.activity, resourceId))
        }

        fun message(message: String?): Builder {
            alertDialog.message = message
            return this
        }

        fun termUrl(termsUrl: String?): Builder {
            alertDialog.termsUrl = termsUrl
            return this
        }

        fun button(resourceId: Int): Builder {
            return button(Restring.getString(alertDialog.activity, resourceId))
        }

        fun button(button: String?): Builder {
            alertDialog.actionButton = button
            return this
        }

        fun build(): TermsConditionDialog {
            // Runs before init() so the final message and button text are in place when the views
            // are filled.
            alertDialog.message = Utils.assign(alertDialog.message, Restring.getString(alertDialog.activity, R.string.message))
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, Restring.getString(alertDialog.activity, R.string.agree_text))
            return alertDialog.init()
        }

        private fun getString(resourceId: Int): String {
            return Restring.getString(alertDialog.activity, resourceId)
        }
    }

    private fun init(): TermsConditionDialog {
        try {
            // The translucent no-title theme makes the window transparent; the dimming set below
            // supplies the backdrop.
            alertDialog = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
            alertDialog!!.setContentView(R.layout.dialog_terms_condition)

            val backgroundLayer = alertDialog!!.window!!
            // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added two lines
            // below.
            backgroundLayer.attributes.dimAmount = 0.6f// between 0f and 1f
            backgroundLayer.attributes.windowAnimations = R.style.CustomDialogStyle
            backgroundLayer.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // Neither a back press nor an outside touch closes it; only a ticked action press or
            // an explicit dismiss() does.
            alertDialog!!.setCancelable(false)
            alertDialog!!.setCanceledOnTouchOutside(false)
            val tvTitle = alertDialog!!.findViewById<TextView>(com.EZLOGISTICS.DELIVERER.R.id.tvTitle)
            tvMessage = alertDialog!!.findViewById<TextView>(R.id.tvMessage)
            val btnAction = alertDialog!!.findViewById<Button>(R.id.btnAction)

            vCheckbox = alertDialog!!.findViewById<AppCompatImageView>(R.id.vCheckbox)
            llCheckbox = alertDialog!!.findViewById<LinearLayout>(R.id.llCheckbox)
            vCheckbox?.setBackgroundResource(R.drawable.custom_field_uncheck_icon)
            // The tag mirrors the background so the handlers can read the state back from the tag.
            vCheckbox?.tag = R.drawable.custom_field_uncheck_icon


            // Without a title, the view's visibility is left as the layout defines it.
            if (title != null) {
                tvTitle.text = title
                tvTitle.setTextAppearance(activity, R.style.CustomTextAppearance_Bold)
                tvTitle.visibility = View.VISIBLE
            }
            btnAction.setTextColor(ContextCompat.getColor(activity!!, R.color.slide_color12))


            //click listner
            llCheckbox?.setOnClickListener {
                // Any tag other than the checked icon switches to checked. For example, after an
                // error press the tag is still unchecked, so one tap shows the checked icon.
                if(vCheckbox?.tag== R.drawable.custom_field_check_icon){
                    vCheckbox?.tag = R.drawable.custom_field_uncheck_icon
                    vCheckbox?.setBackgroundResource(R.drawable.custom_field_uncheck_icon)
                }else{
                    vCheckbox?.tag = R.drawable.custom_field_check_icon
                    vCheckbox?.setBackgroundResource(R.drawable.custom_field_check_icon)
                }
            }


            setMessage()

            // build() supplies a default, so the text is set even if button() was never called.
            btnAction.text = actionButton
            btnAction.setOnClickListener {


                // Only a ticked box dismisses and notifies. This dismissal calls the Dialog
                // directly, so alertDialog stays set, unlike with dismiss().
                if(vCheckbox?.tag== R.drawable.custom_field_check_icon){
                    alertDialog!!.dismiss()
                    if (listener != null) {
                        listener!!.performPostAlertAction(purpose, backpack)
                    }
                }else{
                    // Shows the error icon but leaves the tag unchanged, so the box still counts
                    // as unticked.
                    vCheckbox?.setBackgroundResource(R.drawable.custom_field_uncheck_error_icon)
                }




            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns this even on failure; an instance whose init() failed simply never shows.
        return this
    }


    /**
     * Builds the agreement sentence. The whole TextView, not only the coloured part, opens the
     * terms page.
     */
    private fun setMessage() {


        //Launch terms and condition webview
        tvMessage!!.setOnClickListener {

            // The bundle carries url_webview and header_webview to DynamicSideMenuWebView;
            // termsUrl is null if termUrl() was never called.
            val bundle = Bundle()
            bundle.putString("url_webview", termsUrl)
            bundle.putString("header_webview", Restring.getString(activity, R.string.terms_and_conditions))

            Transition.transitForResult(activity!!, DynamicSideMenuWebView::class.java, 539, bundle)

        }

        //color the text
        val coloredText = android.text.SpannableString(Restring.getString(activity, R.string.terms_and_conditions))
        // The span runs from 0 to the string's length, so only the terms part is coloured, in the
        // same slide_color12 used for the button.
        coloredText.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.slide_color12)), 0, coloredText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The resulting text is i_agree, a space, the coloured terms_and_conditions, a space,
        // of_use_text and a full stop.
        tvMessage!!.text = Restring.getString(activity, R.string.i_agree)
        tvMessage!!.append(" ")
        tvMessage!!.append(coloredText)
        tvMessage!!.append(" ")
        tvMessage!!.append(Restring.getString(activity, R.string.of_use_text))
        tvMessage!!.append(".")

    }

    fun show() {
        // This guard makes show() a no-op after a failed init() or after dismiss() cleared the
        // dialog.
        if (activity != null && alertDialog != null) {
            try {
                alertDialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun dismiss() {
        if (activity != null && alertDialog != null) {
            if (alertDialog!!.isShowing) {
                try {
                    alertDialog!!.dismiss()
                    // Cleared so this instance cannot be shown again; a new one must be built.
                    // This is only reached when the dialog was showing.
                    alertDialog = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Returns false when the Dialog was never created or was cleared by dismiss().
     */
    fun isShowing(): Boolean {
        if (activity != null && alertDialog != null)
            try {
                return alertDialog!!.isShowing
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        return false
    }

    private class ActionClickListener constructor(private val dialog: TermsConditionDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            if (dialog.vCheckbox!!.tag.equals(R.drawable.curved_bg_button)) {
                dialog.alertDialog!!.dismiss()
                if (dialog.listener != null) {
                    dialog.listener!!.performPostAlertAction(dialog.purpose, dialog.backpack)
                }
            } else {
                dialog.vCheckbox!!.setBackgroundResource(R.drawable.custom_field_email_icon)
            }
        }
    }

    private class CheckToggleListener constructor(private val dialog: TermsConditionDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            if (dialog.vCheckbox!!.tag.equals(R.drawable.curved_bg_button)) {
                dialog.vCheckbox!!.tag = R.drawable.custom_field_text_icon
                dialog.vCheckbox!!.setBackgroundResource(R.drawable.custom_field_text_icon)
            } else {
                dialog.vCheckbox!!.tag = R.drawable.curved_bg_button
                dialog.vCheckbox!!.setBackgroundResource(R.drawable.curved_bg_button)
            }
        }
    }

    private class TermsClickListener constructor(private val dialog: TermsConditionDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            val bundle = Bundle()
            bundle.putString("url_webview", dialog.termsUrl)
            bundle.putString("header_webview", Restring.getString(dialog.activity, R.string.slide_to_cancel))
            Transition.transitForResult(dialog.activity!!, DynamicSideMenuWebView::class.java, 539, bundle)
        }
    }
}
