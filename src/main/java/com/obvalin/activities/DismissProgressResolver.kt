/*
 * Response handler that only closes the shared progress dialog. It does this on both success and
 * failure and ignores the response body, so it suits requests whose result needs no further
 * handling on screen.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.dialog.ProgressDialog
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

class DismissProgressResolver(val activity: StripeActivity, hostActivity: Activity?, showProgress: Boolean, showErrors: Boolean) : ResponseResolver<CommonResponse>(hostActivity, showProgress, showErrors) {

    override fun success(commonResponse: CommonResponse) {
        ProgressDialog.dismiss()
    }

    override fun failure(error: APIError) {
        ProgressDialog.dismiss()
    }

}
