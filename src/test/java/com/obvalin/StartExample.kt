/*
 * Runs the app from the launcher for five seconds, starting each screen that the current one
 * opens. It then prints the last screen's class and texts and saves a PNG of its window.
 */
package com.obvalin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.obvalin.activities.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as Android does (the launcher, then each screen it opens) and prints the first screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartExample : ServerTest() {

    @Test
    fun start() {
        // A token given as the "token" system property signs in first.
        System.getProperty("token")?.let { signedIn(it) }
        var screen: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            // Each started intent replaces the current screen; the loop keeps polling until the
            // time ends, even after a screen settles.
            val next = shadowOf(screen).nextStartedActivity ?: continue
            @Suppress("UNCHECKED_CAST")
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        val root = screen.window.decorView
        println("Screen: " + screen.javaClass.simpleName)
        println("Texts: " + texts(root))
        // The bitmap takes the decor view's laid-out size, set by the screen qualifiers in
        // @Config.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
