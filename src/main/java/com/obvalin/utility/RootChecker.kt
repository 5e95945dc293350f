/*
 * Treats the device as rooted when its build tags contain "test-keys" or when any of the listed su
 * or Superuser files exists on disk.
 */
package com.obvalin.utility

import android.os.Build
import java.io.File

object RootChecker {
    private val SU_PATHS = arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su")

    @JvmStatic
    fun getStatusOfRootedDevice(): Boolean = Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }
}
