/*
 * Receives the CommonParams.Builder once it is ready; the builder may be null.
 */
package com.obvalin.listener

import com.obvalin.retrofit2.CommonParams

interface AdvertisingIDListener {
    fun onSuccess(params: CommonParams.Builder?)
}
