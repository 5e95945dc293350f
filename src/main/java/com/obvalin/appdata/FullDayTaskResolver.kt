/*
 * Chooses the screen to open after login from the result of a full-day task request. On success
 * the routed and plain task groups are flattened into one list. A lone taxi task that is in
 * progress opens TaxiActivity with that task. Anything else sends the fleet info to StripeActivity
 * when Stripe Connect bank details are still required and not skipped, or to HomeActivity
 * otherwise. A parse error or an API failure takes that same Stripe-or-home route.
 */
package com.obvalin.appdata

import android.app.Activity
import android.os.Bundle

import com.obvalin.HomeActivity
import com.obvalin.activities.StripeActivity
import com.obvalin.activities.TaxiActivity
import com.obvalin.dialog.ProgressDialog
import com.obvalin.model.FleetInfo
import com.obvalin.model.FullDayTaskData
import com.obvalin.model.Task
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Transition

class FullDayTaskResolver(private val parser: LoginDataParser,
                          activity: Activity?,
                          showProgress: Boolean,
                          showError: Boolean,
                          private val fleetInfo: FleetInfo) :
        ResponseResolver<CommonResponse>(activity, showProgress, showError) {

    override fun success(response: CommonResponse?) {
        ProgressDialog.dismiss()
        try {
            // A null response or a failed conversion throws here and is handled by the catch
            // below, which routes as if there were no taxi task.
            val fullDayTaskData = response!!.toResponseModel<FullDayTaskData>(FullDayTaskData::class.java)

            // Routed groups are added before plain data groups and then flattened, so routed [[A]]
            // with data [[B, C]] gives taskList [A, B, C]; a null or empty source list is simply
            // skipped.
            val totalTasks = ArrayList<List<Task>>()
            val taskList = ArrayList<Task>()

            if (fullDayTaskData.routed_tasks != null && !fullDayTaskData.routed_tasks.isEmpty()) {
                totalTasks.addAll(fullDayTaskData.routed_tasks)
            }
            if (fullDayTaskData.data != null && !fullDayTaskData.data.isEmpty()) {
                totalTasks.addAll(fullDayTaskData.data)
            }
            for (tasks in totalTasks) {
                taskList.addAll(tasks)
            }
            // Only a single task overall opens the taxi screen. [[T]] with T a taxi task in
            // progress opens it, while [[T, B]] or a T that is not in progress goes to Stripe or
            // home.
            if (taskList.size == 1 && taskList[0].isTaxiTask && taskList[0].isInProgress) {
                val bundle = Bundle()
                bundle.putBoolean("is_from_notification", true)
                bundle.putParcelable(Task::class.java.name, taskList[0])
                Transition.transit(parser.mActivity, TaxiActivity::class.java, bundle)
            } else {
                val bundle = Bundle()
                bundle.putParcelable(FleetInfo::class.java.name, fleetInfo)
                bundle.putInt("button_type", 0)
                bundle.putBoolean("is_first_time_home_open", true)
                // Stripe setup is shown only if the fleet uses Stripe Connect, bank info is
                // required and the user has not skipped it.
                if (fleetInfo.isStripeConnect && fleetInfo.isBankInfoRequired && !Dependencies.isStripeConnectSkipped(parser.mActivity)) {
                    Transition.transit(parser.mActivity, StripeActivity::class.java, bundle)
                } else {
                    Transition.transit(parser.mActivity, HomeActivity::class.java, bundle)
                }
            }
        } catch (ignored: Exception) {
            // Any exception above, including one thrown by a transition, ends here and repeats the
            // non-taxi route.
            val bundle = Bundle()
            bundle.putParcelable(FleetInfo::class.java.name, fleetInfo)
            bundle.putInt("button_type", 0)
            bundle.putBoolean("is_first_time_home_open", true)
            if (fleetInfo.isStripeConnect && fleetInfo.isBankInfoRequired && !Dependencies.isStripeConnectSkipped(parser.mActivity)) {
                Transition.transit(parser.mActivity, StripeActivity::class.java, bundle)
            } else {
                Transition.transit(parser.mActivity, HomeActivity::class.java, bundle)
            }
        }

    }

    /**
     * An API failure still leaves this screen by the same Stripe-or-home choice, only without task
     * data.
     */
    override fun failure(e: APIError) {
        val bundle = Bundle()
        bundle.putParcelable(FleetInfo::class.java.name, fleetInfo)
        bundle.putInt("button_type", 0)
        bundle.putBoolean("is_first_time_home_open", true)
        if (fleetInfo.isStripeConnect && fleetInfo.isBankInfoRequired
                && !Dependencies.isStripeConnectSkipped(parser.mActivity)) {
            Transition.transit(parser.mActivity, StripeActivity::class.java, bundle)
        } else {
            Transition.transit(parser.mActivity, HomeActivity::class.java, bundle)
        }
    }
}
