/*
 * Collects name, email, phone and a password typed twice, and checks that none is empty and that
 * both passwords match. It then asks for confirmation in an OptionsDialog whose listener is given
 * this activity, and attemptSignUp posts the data to fleetSignup. The device token comes from
 * MyFirebaseInstanceId through onTokenReceived, else from Dependencies. The public fields and
 * attemptSignUp are open to the helper classes that receive this activity: the toggle listeners,
 * SignUpCallbackRunner, SignUpOptionsListener and SignUpResponseResolver. The filled helper at the
 * end is shared with other activities in this package.
 */
package com.obvalin.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.dialog.OptionsDialog
import com.obvalin.fcm.MyFirebaseInstanceId
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Utils
import com.obvalin.utility.ViewUtils

/**
 * Signs a new agent up; the reply goes to SignUpResponseResolver.
 */
class SignUpActivity : BaseActivity(), View.OnClickListener, MyFirebaseInstanceId.Callback {

    /**
     * Both getters return the same appManager instance.
     */
    val sessionManager: AppManager get() = appManager
    val analyticsHelper: AppManager get() = appManager
    lateinit var statusView: TextView
    lateinit var submitButton: View
    lateinit var passwordField: EditText
    lateinit var confirmPasswordField: EditText
    /**
     * Visibility flags for the two password fields, both false at start. They are public so the
     * toggle listeners created in onCreate can read them.
     */
    var isPasswordVisible = false
    var isConfirmPasswordVisible = false
    private lateinit var nameField: EditText
    private lateinit var emailField: EditText
    private lateinit var phoneField: EditText
    /**
     * Set by onTokenReceived. While it is null, attemptSignUp falls back to
     * Dependencies.getDeviceToken.
     */
    private var deviceToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        nameField = findViewById(R.id.etName)
        emailField = findViewById(R.id.etEmail)
        phoneField = findViewById(R.id.etPhone)
        passwordField = findViewById(R.id.etPassword)
        confirmPasswordField = findViewById(R.id.etConfirmPassword)
        statusView = findViewById(R.id.tvStatus)
        submitButton = findViewById<Button>(R.id.btnSignUp)
        setEyeIcon(passwordField, PasswordToggleListener(this))
        setEyeIcon(confirmPasswordField, ConfirmPasswordToggleListener(this))
        Utils.setOnClickListener(this, submitButton)
        // Posted to the main looper, so SignUpCallbackRunner runs after onCreate has returned
        // rather than during it.
        Handler(Looper.getMainLooper()).post(SignUpCallbackRunner(this))
    }

    /**
     * The eye is the field's end drawable; a tap on it runs the toggle.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setEyeIcon(field: EditText, toggle: View.OnClickListener) {
        // The drawable goes in the end slot, which is index 2 of compoundDrawables, the slot the
        // touch test below reads.
        ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_no_search_results, 0, field)
        field.setOnTouchListener { v, event ->
            val eye = field.compoundDrawables[2]
            // Only a finger lifted over the drawable counts, and the event is consumed. With a 600
            // px field, 24 px right padding and a 48 px icon, x must be at least 528. Any other
            // touch returns false so normal editing goes on.
            if (eye != null && event.action == MotionEvent.ACTION_UP
                    && event.x >= field.width - field.paddingRight - eye.bounds.width()) {
                toggle.onClick(v)
                true
            } else false
        }
    }

    override fun onTokenReceived(token: String) {
        deviceToken = token
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSignUp -> validate()
        }
    }

    private fun validate() {
        if (!filled(this, nameField, emailField, phoneField, passwordField, confirmPasswordField)) return
        // Compares the untrimmed text, matching attemptSignUp, which sends the password untrimmed.
        if (passwordField.text.toString() != confirmPasswordField.text.toString()) {
            confirmPasswordField.requestFocus()
            Utils.snackBar(this, Restring.getString(this, R.string.password_not_match), 0)
            return
        }
        OptionsDialog.Builder(this)
                .message(R.string.confirm_sign_up)
                .listener(SignUpOptionsListener(this))
                .build()
                .show()
    }

    fun attemptSignUp() {
        // Disabled so a second tap cannot send a second request while this one is pending. Any
        // earlier status message is cleared.
        submitButton.isEnabled = false
        statusView.text = ""
        // Name, email and phone are trimmed. The password is sent exactly as typed.
        val params = CommonParams.Builder()
                .add("name", nameField.text.toString().trim())
                .add("email", emailField.text.toString().trim())
                .add("phone", phoneField.text.toString().trim())
                .add("password", passwordField.text.toString())
                .add("device_type", Dependencies.getDeviceType(this).toString())
                .add("device_token", deviceToken ?: Dependencies.getDeviceToken(this))
                .build()
        RestClient.getApiInterface(this).fleetSignup(params.map)
                .enqueue(SignUpResponseResolver(this, this, true, true))
    }
}

/** Focuses the first empty field and names it in a snackbar; false when there is one. */
internal fun filled(activity: Activity, vararg fields: EditText): Boolean {
    // Fields are checked in the order passed, and only the first empty one is reported. When none
    // is empty the result is true.
    val empty = fields.firstOrNull { Utils.get(it).isEmpty() } ?: return true
    empty.requestFocus()
    // The snackbar text is the field's hint followed by the is_required string.
    Utils.snackBar(activity, "${empty.hint} ${Restring.getString(activity, R.string.is_required)}", 0)
    return false
}
