/*
 * Handles the reply to a wallet fetch. The loader is hidden on both outcomes. Success converts the
 * response to WalletData and binds it. Failure shows the error view in place of the content.
 */
package com.obvalin.activities

import android.app.Activity
import android.view.View

import com.obvalin.model.WalletData
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

class AgentWalletWalletResolver internal constructor(private val activity: AgentWalletActivity, hostActivity: Activity?, showProgress: Boolean, showError: Boolean) : ResponseResolver<CommonResponse?>(hostActivity, showProgress, showError) {

    override fun success(response: CommonResponse?) {
        val data: WalletData = response!!.toResponseModel(WalletData::class.java)
        // The loader is hidden before binding, so it goes away even if binding changes the layout.
        activity.hideLoader()
        activity.bindWalletData(data)
    }

    override fun failure(error: APIError) {
        activity.hideLoader()
        activity.errorView.visibility = View.VISIBLE
        activity.contentView.visibility = View.GONE
    }
}
