package com.obvalin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvalin.appdata.Dependencies
import com.obvalin.stub.ServerStub
import com.obvalin.utility.Utils
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the server stand-in in-process and points the app's address settings at it. */
abstract class ServerTest {
    lateinit var server: ServerStub
    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ServerStub().start(0)
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("api_base_url", server.url()).putString("maps_base_url", server.url())
                .putString("upload_url", server.url() + "upload").commit()
        // taps within a second of the last are dropped; the last one may be another test's
        Utils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
    }

    @After
    fun stopServer() = server.stop()

    fun signedIn(token: String) = Dependencies.saveAccessToken(app, token)

    /** Idles the main looper until [done] holds (replies arrive on it from OkHttp's threads). */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        var held = done()
        while (!held && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            held = done()
        }
        assertTrue("timed out", held)
    }

    /** Waits for [from] to start a screen of type [cls] and starts it as Android would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var next: Intent? = null
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        assertTrue("started ${next!!.component}", next!!.component!!.className == cls.name)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    companion object {
        /** Every shown text of a view tree. */
        fun texts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView -> listOf(v.text.ifEmpty { v.hint ?: "" }.toString()).filter { it.isNotBlank() }
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
