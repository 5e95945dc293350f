/*
 * Reports whether the active network is connected; a missing connectivity service or no active
 * network gives false.
 */
package com.obvalin.utility

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @JvmStatic
    fun isDeviceOnline(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.isConnected == true
}
