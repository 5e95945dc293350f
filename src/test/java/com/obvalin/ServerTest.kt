package com.obvalin

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obvalin.activities.LauncherActivity
import com.obvalin.appdata.Dependencies
import com.obvalin.stub.ServerStub
import com.obvalin.utility.PicassoUtils
import com.obvalin.utility.Utils
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import java.time.LocalDate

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
        allowTap()
        // Material's snackbar queue is one per process and keeps the last test's message as the shown one: this test's first
        // would wait behind its slide-out, held only weakly, and a GC then drops it. So each test starts with a new queue.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Taps within a second of the last are dropped; the last one may be another test's or this test's own. */
    fun allowTap() = Utils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)

    /** Each test's app gets its own image loader: one whose thread still works on the last test's images can fail. */
    @After
    fun stopServer() {
        server.stop()
        val loader = PicassoUtils::class.java.getDeclaredField("picasso").apply { isAccessible = true }
        (loader.get(PicassoUtils) as Picasso?)?.shutdown()
        loader.set(PicassoUtils, null)
    }

    /** Points the app's API at the stand-in, or ([online] false) at an address where nothing answers. */
    fun online(online: Boolean) = app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
        .putString("api_base_url", if (online) server.url() else "http://localhost:1/").commit()

    /** Makes the stand-in refuse every later request to [path]. */
    fun refuse(path: String) = server.open(path) { _, _ -> throw ServerStub.Refusal(ServerStub.REQUEST_ERROR, "Refused by the server") }

    fun signedIn(token: String) = Dependencies.saveAccessToken(app, token)

    /** Signs in with [token] (when given) and starts the launcher as Android does. */
    fun launch(token: String? = null): Activity {
        token?.let { signedIn(it) }
        return Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
    }

    /** The home screen the launcher opens. */
    fun home(token: String? = null) = follow(launch(token), HomeActivity::class.java)

    fun <T : Activity> fromMenu(home: Activity, item: Int, cls: Class<T>): T {
        shadowOf(home).clickMenuItem(item)
        return follow(home, cls)
    }

    /** Stores [json] (TODAY read as today's date) in the stand-in's db list [list]. */
    fun add(list: String, json: String): JsonObject =
        JsonParser.parseString(json.replace("TODAY", LocalDate.now().toString())).asJsonObject.also { server.list(list).add(it) }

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
    fun <T : Activity> started(from: Activity, cls: Class<T>): ActivityController<T> {
        var next: Intent? = null
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        assertTrue("started ${next!!.component}", next!!.component!!.className == cls.name)
        return Robolectric.buildActivity(cls, next).setup()
    }

    fun <T : Activity> follow(from: Activity, cls: Class<T>): T = started(from, cls).get()

    /** Hands [from]'s result to [to], as Android does when [from] finishes. */
    fun back(from: Activity, to: Activity) =
        shadowOf(to).receiveResult(Intent(to, from.javaClass), shadowOf(from).resultCode, shadowOf(from).resultIntent)

    /** Presses the latest alert's [which] button and runs what it posts. */
    fun press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Whether [a] shows [text] once what is posted has run. */
    fun shows(a: Activity, text: String): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        return text in shown(a)
    }

    companion object {
        fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

        fun shown(a: Activity) = texts(a.window.decorView)

        /** Row [i] of [list], laid out [height] pixels tall. */
        fun row(list: RecyclerView, i: Int, height: Int = 2000): View {
            list.measure(0, 0); list.layout(0, 0, 480, height)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }

        /** Every shown text of a view tree. */
        fun texts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView -> listOf(v.text.ifEmpty { v.hint ?: "" }.toString()).filter { it.isNotBlank() }
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
