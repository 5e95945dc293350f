/*
 * Before the call, Dependencies.getAdvertisingIDWithParam adds the advertising ID to the login
 * parameters, which already carry the device, app version, location, battery and root status. The
 * request is sent only from the listener's onSuccess. A successful reply is saved with
 * saveLoginData before LoginDataParser decides the next screen. loggedIn and awaitingResult
 * together decide whether onStop closes this screen.
 */
package com.obvalin.activities

import android.content.Intent
import android.os.Bundle
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.LoginDataParser
import com.obvalin.listener.AdvertisingIDListener
import com.obvalin.location.LocationUtils
import com.obvalin.model.LoginData
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.RootChecker
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

/**
 * Start screen: without a stored access token it opens sign-up; with one it logs in by that
 * token and lets LoginDataParser route. It closes once the next screen covers it, so an update
 * or terms dialog shown over it stays usable; a page opened for a result (the terms) keeps it.
 */
class LauncherActivity : BaseActivity() {

    private var loggedIn = false
    private var awaitingResult = false

    override fun render(savedInstanceState: Bundle?) {
        // With no stored token no request is sent: sign-up opens and this screen closes at once.
        if (Dependencies.getAccessToken(this).isEmpty()) {
            Transition.transit(this, SignUpActivity::class.java, Bundle())
            finish()
            return
        }
        val params = CommonParams.Builder()
                .add("device_type", Dependencies.getDeviceType(this).toString())
                .add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("latitude", LocationUtils.LATITUDE)
                .add("longitude", LocationUtils.LONGITUDE)
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_os", Dependencies.getDeviceOSVersion() + ", Rooted: " + RootChecker.getStatusOfRootedDevice())
                .add("imei_number", Dependencies.getDeviceId(this))
                .add("store_version", Dependencies.getAppVersionName(this))
                .add("bat_lvl", Utils.getBatteryLevel(this))
                .add("version", "v2")
                .add("apk_validation", 1)
        Dependencies.getAdvertisingIDWithParam(this, params, object : AdvertisingIDListener {
            override fun onSuccess(params: CommonParams.Builder?) {
                // The builder comes back from the listener; if it is null, a null map is sent.
                RestClient.getApiInterface(this@LauncherActivity).fleetAccessTokenLogin(params?.build()?.map)
                        .enqueue(object : ResponseResolver<CommonResponse>(this@LauncherActivity, true, true) {
                            override fun success(response: CommonResponse) {
                                val data = response.toResponseModel(LoginData::class.java)
                                Dependencies.saveLoginData(this@LauncherActivity, data)
                                // Set before parsing, so the stop caused by the screen the parser
                                // opens can finish this one.
                                loggedIn = true
                                LoginDataParser(this@LauncherActivity).parseLoginData(data)
                            }
                        })
            }
        })
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // A plain startActivity reaches this method with a negative code, so only a real result
        // request sets the flag; each start overwrites it.
        awaitingResult = requestCode >= 0
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun onStop() {
        super.onStop()
        // Waiting for onStop keeps this screen alive under any dialog until another screen fully
        // covers it.
        if (loggedIn && !awaitingResult) finish()
    }
}
