/*
 * Stores any value as a Gson JSON string under a key in the private "prefs" preferences file, and
 * reads it back into a class given by the caller. Saving null removes the key, and each save is
 * written with apply. with makes a new wrapper on every call, and each wrapper reads the same
 * file.
 */
package com.obvalin.utility

import android.content.Context
import com.google.gson.Gson

/** Values stored as Gson JSON in the "prefs" SharedPreferences file. */
class Prefs private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    fun save(key: String, value: Any?) {
        if (value == null) preferences.edit().remove(key).apply() else preferences.edit().putString(key, Gson().toJson(value)).apply()
    }

    /**
     * A missing key gives a null string, which Gson's fromJson turns into a null result rather
     * than an error.
     */
    fun <T> getObject(key: String, cls: Class<T>): T = Gson().fromJson(preferences.getString(key, null), cls)

    companion object {
        @JvmStatic
        fun with(context: Context) = Prefs(context)
    }
}
