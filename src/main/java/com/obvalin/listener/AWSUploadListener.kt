/*
 * Upload callback: onUploaded gives the resulting URL, onError an error text.
 */
package com.obvalin.listener

interface AWSUploadListener {
    fun onUploaded(url: String)
    fun onError(error: String)
}
