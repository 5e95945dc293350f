/*
 * Reloads the wallet by calling fetchWalletData(true) on the activity whenever the user pulls to
 * refresh.
 */
package com.obvalin.activities

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class AgentWalletRefreshListener internal constructor(private val activity: AgentWalletActivity) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() = activity.fetchWalletData(true)
}
