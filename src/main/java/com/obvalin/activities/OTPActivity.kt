/*
 * Collects a verification code typed one character per box across four boxes, sends it to the
 * server, and after success either passes on the fleet data or logs in again with the access
 * token. The fleet data comes from the saved state bundle or the launching intent extras, read
 * under the FleetInfo class name key, and onSaveInstanceState writes it back under that same key.
 * Text watchers and key listeners move focus between the boxes and press verify once the last box
 * gets text. validate then verifyOTP lock the controls until the request ends. Resend, logout and
 * a push-driven status update use the same access token and fleetInfo.
 */
package com.obvalin.activities

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.obvalin.R
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.LoginDataParser
import com.obvalin.appdata.Restring
import com.obvalin.dialog.OptionsDialog
import com.obvalin.listener.AdvertisingIDListener
import com.obvalin.location.LocationUtils
import com.obvalin.model.AppNotification
import com.obvalin.model.FleetInfo
import com.obvalin.model.LoginData
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.retrofit2.model.APIError
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Log
import com.obvalin.utility.NetworkUtils
import com.obvalin.utility.RootChecker
import com.obvalin.utility.Utils

/**
 * OTPActivity class is used to get input from the fleet to register in the system
 */
class OTPActivity : BaseActivity(), View.OnClickListener, Constants {

    /**
     * Used only as the tag for the error-level logs in loginViaAccessToken and the
     * responseResolver getter.
     */
    private val TAG = OTPActivity::class.java.name
    private lateinit var etOTP1: EditText
    private lateinit var etOTP2: EditText
    private lateinit var etOTP3: EditText
    private lateinit var etOTP4: EditText
    private lateinit var btnVerify: Button
    private lateinit var tvResendOTP: TextView
    private lateinit var tvLogout: TextView
    /**
     * These ids are kept in fields so that onClick can match them in its when branches.
     */
    private val iVerify = R.id.btnVerify
    private val iResendOTP = R.id.tvResendOTP

    /**
     * Stays null when neither bundle holds the parcelable or reading it fails. initData
     * dereferences it with !!, so it must be set before initData runs. When it is null, or has no
     * name, a successful verify falls back to loginViaAccessToken.
     */
    var fleetInfo: FleetInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        try {
            // A restored state bundle takes priority over the intent extras, so a fleetInfo
            // changed by updateRegistrationStatus and then saved survives recreation rather than
            // being read again from the intent.
            val bundle = savedInstanceState ?: intent.extras
            // Any exception while reading is printed and swallowed, which leaves fleetInfo null.
            if (bundle != null) fleetInfo = bundle.getParcelable(FleetInfo::class.java.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Order matters: initData binds the lateinit views that setFilters and setStrings both
        // use. Calling either of them first would throw UninitializedPropertyAccessException.
        initData()
        setFilters()
        setStrings()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the key that onCreate reads, and a null fleetInfo is stored as null.
        outState.putParcelable(FleetInfo::class.java.name, fleetInfo)
        super.onSaveInstanceState(outState)
    }

    /**
     * Method used to set strings
     */
    private fun setStrings() {
        findViewById<TextView>(R.id.tvVerifyMobileTitle).text = Restring.getString(this, R.string.verify_mobile_number)
        findViewById<TextView>(R.id.tvEnterOtpLabel).text = Restring.getString(this, R.string.otp_message)
        tvResendOTP.text = Restring.getString(this, R.string.resend_otp)
        btnVerify.text = Restring.getString(this, R.string.verify)
        tvLogout.text = Restring.getString(this, R.string.logout)
    }

    /**
     * Method used to initialize variables and set things
     */
    private fun initData() {
        etOTP1 = findViewById(R.id.etOTP1)
        etOTP2 = findViewById(R.id.etOTP2)
        etOTP3 = findViewById(R.id.etOTP3)
        etOTP4 = findViewById(R.id.etOTP4)
        btnVerify = findViewById(iVerify)
        tvResendOTP = findViewById(iResendOTP)
        tvLogout = findViewById(com.EZLOGISTICS.DELIVERER.R.id.tvLogout)
        Log.i("message", "==" + fleetInfo!!.fleet_signup_otp_message)
        // Only verify and resend are registered to onClick here; tvLogout is not registered in
        // this method.
        Utils.setOnClickListener(this, btnVerify, tvResendOTP)
    }

    /**
     * Method used to set edittext filters and watchers
     */
    private fun setFilters() {
        etOTP1.addTextChangedListener(GenericTextWatcher(etOTP1))
        etOTP2.addTextChangedListener(GenericTextWatcher(etOTP2))
        etOTP3.addTextChangedListener(GenericTextWatcher(etOTP3))
        etOTP4.addTextChangedListener(GenericTextWatcher(etOTP4))
        etOTP1.setOnKeyListener(GenericKeyListener(etOTP1))
        etOTP2.setOnKeyListener(GenericKeyListener(etOTP2))
        etOTP3.setOnKeyListener(GenericKeyListener(etOTP3))
        etOTP4.setOnKeyListener(GenericKeyListener(etOTP4))
    }

    /**
     * Any id that matches neither branch falls through and nothing happens.
     */
    override fun onClick(v: View) {
        when (v.id) {
            iVerify -> validate()
            iResendOTP -> resendOTP()
        }
    }

    /**
     * This class used for getting keyboard deletion input
     */
    private inner class GenericKeyListener
    internal constructor(private val editText: EditText) : View.OnKeyListener {

        // Only a delete press on a box that is already empty moves focus back one box, and box 1
        // has no box before it. Example: box 3 is empty, so delete moves focus to box 2 without
        // erasing its character. Returning false leaves the event to the EditText, so delete still
        // removes text normally.
        override fun onKey(v: View, keyCode: Int, event: KeyEvent?): Boolean {
            when (editText.id) {
                R.id.etOTP2 -> if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (etOTP2.text.toString().trim { it <= ' ' }.isEmpty()) etOTP1.requestFocus()
                }
                R.id.etOTP3 -> if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (etOTP3.text.toString().trim { it <= ' ' }.isEmpty()) etOTP2.requestFocus()
                }
                R.id.etOTP4 -> if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (etOTP4.text.toString().trim { it <= ' ' }.isEmpty()) etOTP3.requestFocus()
                }
            }
            return false
        }
    }

    /**
     * This class used for getting input
     */
    private inner class GenericTextWatcher
    internal constructor(private val editText: EditText) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        // Focus moves forward when a box gets any text and back when it becomes empty, so typing
        // and clearing walk through the boxes in order. Example: typing into box 1 makes the
        // length 1, and focus goes to box 2.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val charLength = s.length
            if (charLength > 0) {
                when (editText.id) {
                    R.id.etOTP1 -> etOTP2.requestFocus()
                    R.id.etOTP2 -> etOTP3.requestFocus()
                    R.id.etOTP3 -> etOTP4.requestFocus()
                    R.id.etOTP4 -> {
                        // On the last box, focus and the soft keyboard are dropped and
                        // verification starts without a tap.
                        etOTP4.clearFocus()
                        Utils.hideSoftKeyboard(this@OTPActivity)
                        // performClick ignores isClickable, so the check keeps a code edited while
                        // verifying from being sent twice.
                        if (btnVerify.isClickable) btnVerify.performClick()
                    }
                }
            } else if (charLength == 0) {
                when (editText.id) {
                    R.id.etOTP2 -> etOTP1.requestFocus()
                    R.id.etOTP3 -> etOTP2.requestFocus()
                    R.id.etOTP4 -> etOTP3.requestFocus()
                }
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }


    /**
     * Method used to validate the filled field
     */
    private fun validate() {
        // The boxes are checked from last to first, so focusView ends on the earliest empty box.
        // Example: if boxes 2 and 4 are empty, focus lands on box 2. Each empty box shows the same
        // snackbar message.
        var focusView: View? = null
        var cancel = false
        if (TextUtils.isEmpty(etOTP4.text.toString())) {
            focusView = etOTP4
            Utils.snackBar(this@OTPActivity, Restring.getString(this, R.string.verification_code_field_required), 0)
            cancel = true
        }
        if (TextUtils.isEmpty(etOTP3.text.toString())) {
            focusView = etOTP3
            Utils.snackBar(this@OTPActivity, Restring.getString(this, R.string.verification_code_field_required), 0)
            cancel = true
        }
        if (TextUtils.isEmpty(etOTP2.text.toString())) {
            focusView = etOTP2
            Utils.snackBar(this@OTPActivity, Restring.getString(this, R.string.verification_code_field_required), 0)
            cancel = true
        }
        if (TextUtils.isEmpty(etOTP1.text.toString())) {
            focusView = etOTP1
            Utils.snackBar(this@OTPActivity, Restring.getString(this, R.string.verification_code_field_required), 0)
            cancel = true
        }
        // focusView is never null when cancel is true, because both are set in the same branch.
        if (cancel) focusView!!.requestFocus() else verifyOTP()

    }

    /**
     * Method used to make API request for verifying OTP
     */
    private fun verifyOTP() {
        // Verify, resend and logout stay unclickable until the call ends. failure restores them,
        // while success leaves them locked during the next step.
        btnVerify.isClickable = false
        btnVerify.text = Restring.getString(this, R.string.verifying)
        tvResendOTP.isClickable = false
        tvLogout.isClickable = false
        // The code is the four boxes joined in order without trimming; for example "1", "2", "3",
        // "4" gives "1234".
        val code = etOTP1.text.toString() + etOTP2.text.toString() + etOTP3.text.toString() + etOTP4.text.toString()
        val params = CommonParams.Builder()
                .add("otp", code)
                .add("access_token", Dependencies.getAccessToken(this@OTPActivity))
        RestClient.getApiInterface(this).verifyOTP(params.build().map).enqueue(object : ResponseResolver<CommonResponse>(this@OTPActivity, false, true) {
            override fun failure(error: APIError<*>) {
                btnVerify.isClickable = true
                btnVerify.text = Restring.getString(this@OTPActivity, R.string.verify)
                tvResendOTP.isClickable = true
                tvLogout.isClickable = true
            }

            override fun success(commonResponse: CommonResponse) {


                // A fleetInfo with a name goes to setFleetData. A null fleetInfo, or one with a
                // null name, leads to a fresh login with the access token.
                if (fleetInfo?.name != null) {

                    setFleetData(commonResponse, fleetInfo!!)

                } else {

                    loginViaAccessToken()

                }
            }
        })
    }

    /**
     * Updates the fleet's registration status from the response and passes the fleet data on
     */
    private fun setFleetData(commonResponse: CommonResponse, fleetInfo: FleetInfo) {

        // The registration status from the response overwrites the fleet's current value before
        // LoginDataParser receives the same updated object.
        val data = commonResponse.toResponseModel(UniversalPojo::class.java)
        fleetInfo.registration_status = data.registrationStatus

        val parser = LoginDataParser(this@OTPActivity)
        parser.enBundleAndPassData(fleetInfo)

    }

    /**
     * Method used to make API request for resending otp to register device
     */
    private fun resendOTP() {
        // Resend sends only the access token. On success the server's message is shown, and
        // failure does nothing here.
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this)).build()
        RestClient.getApiInterface(this).resendOTP(params.map).enqueue(object : ResponseResolver<CommonResponse>(this, true, true) {

            override fun success(commonResponse: CommonResponse) {
                Utils.snackBar(this@OTPActivity, commonResponse.message, 1)
            }

            override fun failure(error: APIError<*>) {

            }
        })
    }

    /**
     * Method triggered on logout textview click
     *
     * @param v logout textview
     */
    fun logout(v: View) {
        // Its public View parameter lets it serve directly as a click handler and simply delegates
        // to the confirmation step.
        askUserToLogout()
    }

    private fun askUserToLogout() {
        appManager.logFirebaseEvent("task_list_action_icon_logout")
        // When caching is enabled and the device is offline, logout is refused with a snackbar and
        // no dialog is shown.
        if (appManager.isCachingEnable(this) && !NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this, Restring.getString(this, R.string.not_connected_to_internet_text), 0)
            return
        }
        // Logout runs only from the positive action of the dialog; the negative action just logs
        // an event.
        OptionsDialog.Builder(this)
                .listener(object : OptionsDialog.Listener {
                    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                        performLogoutAction(this@OTPActivity)
                    }

                    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {
                        appManager.logFirebaseEvent("task_list_action_icon_logout_no")

                    }
                })
                .build()
                .show()
    }

    /**
     * Calls logout api to log out the user from server
     *
     * @param activity context
     */
    private fun performLogoutAction(activity: Activity) {
        val commonParams = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build()
        val call = RestClient.getApiInterface(activity).fleetLogout(commonParams.map)
        // The session is invalidated only after the server confirms the logout; on failure the
        // local session is left as it is.
        call.enqueue(object : ResponseResolver<CommonResponse>(this, true, true) {
            override fun success(commonResponse: CommonResponse) {
                appManager.invalidateSession(activity, false)
            }

            override fun failure(error: APIError<*>) {}
        })
    }

    /**
     * Method used to make api call for login fleet
     */
    internal fun loginViaAccessToken() {
        Log.e(TAG, "loginViaAccessToken")
        // Location comes from the static LocationUtils values at call time. The device OS field
        // has the root status appended after a comma.
        val params = CommonParams.Builder()
                .add("device_type", Dependencies.getDeviceType(this).toString())
                .add("access_token", Dependencies.getAccessToken(this@OTPActivity))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("latitude", LocationUtils.LATITUDE)
                .add("longitude", LocationUtils.LONGITUDE)
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_os", Dependencies.getDeviceOSVersion()
                        + ", Rooted: " + RootChecker.getStatusOfRootedDevice())
                .add("imei_number", Dependencies.getDeviceId(this))
                .add("store_version", Dependencies.getAppVersionName(this))
                .add("bat_lvl", Utils.getBatteryLevel(this))
                .add("version", "v2")
                .add("apk_validation", 1)

        // The request is sent only from onSuccess, after the advertising id has been added. If
        // params arrives null, the safe calls pass a null map to the request.
        Dependencies.getAdvertisingIDWithParam(this, params, object : AdvertisingIDListener {
            /**
             * Called with the params once the advertising id has been added
             */
            override fun onSuccess(params: CommonParams.Builder?) {
                RestClient.getApiInterface(this@OTPActivity)
                        .fleetAccessTokenLogin(params?.build()?.map)
                        .enqueue(responseResolver)
            }
        })

    }

    /**
     * A Response Resolver Object to resolve the common api response
     */
    private val responseResolver: ResponseResolver<CommonResponse>
        get() {
            // As a computed getter, every access builds a new resolver and logs again.
            Log.e(TAG, "getResponseResolver")
            return object : ResponseResolver<CommonResponse>(this@OTPActivity, false, true) {
                override fun success(commonResponse: CommonResponse) {
                    // The login data is saved before parsing, so stored values are already in
                    // place when LoginDataParser acts on them. failure has no handling of its own
                    // here.
                    val data = commonResponse.toResponseModel(LoginData::class.java)
                    Dependencies.saveLoginData(this@OTPActivity, data)
                    LoginDataParser(this@OTPActivity).parseLoginData(data)
                }

                override fun failure(error: APIError<*>) {
                }
            }
        }

    /**
     * Handles the push for any registration status change
     *
     * @param notification notification object
     */
    fun updateRegistrationStatus(notification: AppNotification) {
        // The change is applied on the UI thread, whatever thread delivers the push, and it is
        // ignored when fleetInfo is null. onSaveInstanceState then carries the new status across
        // recreation.
        runOnUiThread {
            fleetInfo?.registration_status = notification.registration_status
        }
    }

    /**
     * The override neither calls super nor does anything else, so pressing back has no effect on
     * this screen.
     */
    override fun onBackPressed() {

    }
}
