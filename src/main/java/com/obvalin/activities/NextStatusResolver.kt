package com.obvalin.activities

import android.app.Activity
import com.obvalin.appdata.LoginDataParser
import com.obvalin.model.FleetInfo
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * Takes the registration status from a verification or consent reply and lets LoginDataParser
 * route on from it.
 */
internal class NextStatusResolver(private val activity: Activity, private val fleetInfo: FleetInfo?) : ResponseResolver<CommonResponse>(activity, true, true) {

    override fun success(response: CommonResponse) {
        val pojo = response.toResponseModel(UniversalPojo::class.java)
        val info = pojo.fleet_info ?: fleetInfo ?: return
        info.registration_status = pojo.registration_status
        LoginDataParser(activity).enBundleAndPassData(info)
    }
}
