/*
 * Fetches one URL on a background thread and writes the response body into app storage.
 * getDownloadService builds the start intent with the url, auth_token and job_id extras,
 * onStartCommand reads them and passes them to download, and the service then stops for that start
 * whether or not the download worked.
 */
package com.obvalin.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.obvalin.retrofit2.RestClient
import com.obvalin.utility.Log
import okhttp3.Request
import java.io.File
import java.io.IOException

/** Downloads one file per start into filesDir/downloads/<jobId>_<last path segment>, then stops. */
class DownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no intent there is nothing to download, so this start is stopped at once.
        if (intent == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        Thread {
            try {
                // A missing url extra throws here and is logged below, like any download failure;
                // a missing job_id gives a "null_" file-name prefix.
                download(intent.getStringExtra("url")!!, intent.getStringExtra("auth_token"), intent.getStringExtra("job_id"))
            } catch (e: Exception) {
                Log.e("DownloadService", "download failed: $e")
            }
            // This runs after success or failure alike; stopSelf(startId) stops the service only
            // when no later start has arrived, so a newer download keeps it alive.
            Handler(Looper.getMainLooper()).post { stopSelf(startId) }
        }.start()
        // The system does not restart the service, and so does not retry the download, if the
        // process is killed.
        return START_NOT_STICKY
    }

    private fun download(url: String, token: String?, jobId: String?) {
        val builder = Request.Builder().url(url)
        if (token != null) builder.header("access_token", token)
        // The call blocks, which is why it runs off the main thread; use closes the response
        // afterwards.
        RestClient.HTTP.newCall(builder.build()).execute().use { response ->
            val body = response.body()
            // A failed status such as 404 throws IOException("HTTP 404") before any file is
            // created.
            if (!response.isSuccessful || body == null) throw IOException("HTTP " + response.code())
            val dir = File(filesDir, "downloads")
            dir.mkdirs()
            // A jobId of 42 and a URL ending in /files/report.pdf give 42_report.pdf. A file with
            // the same name is overwritten.
            val file = File(dir, jobId + "_" + Uri.parse(url).lastPathSegment)
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            Log.i("DownloadService", "saved $file")
        }
    }

    companion object {
        @JvmStatic
        fun getDownloadService(context: Context, url: String, authToken: String, jobId: String): Intent =
            Intent(context, DownloadService::class.java).putExtra("url", url).putExtra("auth_token", authToken).putExtra("job_id", jobId)
    }
}
