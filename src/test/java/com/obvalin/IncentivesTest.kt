/*
 * Drives the incentives, PayTm details and image caption screens against the in-process test
 * server from ServerTest. Incentive tests seed the server's "tasks" list through task(), open the
 * screen from the home menu and wait for the shown total. The caption tests build
 * EditImageActivity directly on a list of images that need captions, find each page's caption
 * field through its fragments, and read the result the screen sets on send or back.
 */
package com.obvalin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.obvalin.activities.AgentIncentivesActivity
import com.obvalin.activities.EditImageActivity
import com.obvalin.activities.PayTmDetailsActivity
import com.obvalin.model.ImageListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class IncentivesTest : ServerTest() {
    /**
     * Id of the back control, used by both the incentives and the caption back tests; it comes
     * from a different R class than the other ids here.
     */
    private val back = com.EZLOGISTICS.DELIVERER.R.id.llBack

    /**
     * Adds a task for fleet "5" to the server's "tasks" list, with job_time formatted as
     * "yyyy-MM-dd HH:mm:ss" and status 7 unless given; the first test expects task 33, at status
     * 1, to be left out of the total.
     */
    private fun task(id: String, ago: LocalDateTime, status: Int = 7) = server.list("tasks").add(JsonObject().apply {
        addProperty("fleet_id", "5"); addProperty("job_id", id); addProperty("job_status", status)
        addProperty("job_time", ago.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
    })

    @Test
    fun incentiveTotalCountsCompletedTasksOfTheLastSixDays() {
        // Set a minute back, so the newest task is not later than the moment the screen asks for
        // its report.
        val now = LocalDateTime.now().minusMinutes(1)
        // Tasks 31 (now) and 32 (five days back) fall in the window; 33 is inside it but at status
        // 1, and 34 is six days back, so neither of those counts.
        task("31", now); task("32", now.minusDays(5)); task("33", now.minusDays(1), status = 1); task("34", now.minusDays(6))
        val a = fromMenu(home("token-earn"), R.id.menuIncentives, AgentIncentivesActivity::class.java)
        val total = a.findViewById<TextView>(R.id.tvTotalIncentives)
        waitUntil { total.text.isNotEmpty() }
        // plan: 50 plus 5 for each of the two tasks in the window
        assertEquals("\u20b960.0", total.text.toString())
        // The pager shows the plan's 50 and the 2 × 5 = 10 per-task part on separate pages; the
        // texts are sorted so the check does not depend on page order.
        waitUntil { texts(a.findViewById<ViewPager>(R.id.viewPager)).sorted() == listOf("\u20b910.0", "\u20b950.0") }
        a.findViewById<View>(back).performClick()
        assertTrue(a.isFinishing)
    }

    /**
     * token-home's agent has no plan, so the total reads "0.0" with no currency sign, unlike the
     * amounts above.
     */
    @Test
    fun agentWithoutAPlanSeesTheZeroReport() {
        val a = fromMenu(home("token-home"), R.id.menuIncentives, AgentIncentivesActivity::class.java)
        val total = a.findViewById<TextView>(R.id.tvTotalIncentives)
        waitUntil { total.text.isNotEmpty() }
        assertEquals("0.0", total.text.toString())
    }

    /**
     * The fields start filled from token-earn's fleet_info. A lone space counts as blank, so save
     * only moves focus to the number field; a valid number is stored on the server, shows the
     * saved toast and finishes the screen.
     */
    @Test
    fun payTmDetailsShowRefuseABlankAndSave() {
        val a = fromMenu(home("token-earn"), R.id.menuPayTm, PayTmDetailsActivity::class.java)
        val (name, number) = listOf(R.id.etPayTmName, R.id.etPayTmNumber).map { a.findViewById<EditText>(it) }
        assertEquals(listOf("Esha E", "9800000005"), listOf(name, number).map { it.text.toString() })
        // Read before saving; the last assertion reads this same object, so it relies on the
        // server updating the agent's fleet_info in place.
        val fleet = server.agentByToken("token-earn").getAsJsonObject("fleet_info")
        number.setText(" ")
        a.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(number.hasFocus())
        number.setText("9811111111")
        a.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { a.isFinishing }
        assertEquals(listOf("Esha E", "9811111111"), listOf("paytm_name", "paytm_number").map { fleet[it].asString })
        assertEquals(app.getString(R.string.paytm_details_saved), ShadowToast.getTextOfLatestToast())
    }

    /** Opens the caption screen on [n] images, a.jpg, b.jpg and so on, each needing a caption. */
    private fun screen(n: Int = 2) = Robolectric.buildActivity(EditImageActivity::class.java, Intent(app, EditImageActivity::class.java)
        .putExtra("required", true).putParcelableArrayListExtra("image_list_items", ArrayList((0 until n).map { ImageListItem("file:///${'a' + it}.jpg") })))
        .setup()

    /** The caption fields of the pages that [a] has created, in page order. */
    private fun captions(a: EditImageActivity): List<EditText> {
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment manager's order is not page order; sorting by image URL restores it,
        // because screen() names pages a.jpg, b.jpg and so on in page order.
        return a.supportFragmentManager.fragments.filterIsInstance<EditImageActivity.EditImageFragment>()
            .sortedBy { it.imageListItem.imageUrl }.map { it.etCaption!! }
    }

    private fun editImages(): Pair<EditImageActivity, List<EditText>> = screen().get().let { it to captions(it) }

    private fun sent(a: EditImageActivity) =
        shadowOf(a).resultIntent.getParcelableArrayListExtra<ImageListItem>("image_list_items")!!.map { it.imageUrl to it.caption }

    /**
     * With only page 0 captioned, send jumps the pager to page 1, focuses its caption and keeps
     * the screen open; once both are filled it returns RESULT_OK with (url, caption) pairs in page
     * order.
     */
    @Test
    fun sendWantsEveryCaptionAndReturnsThemInPageOrder() {
        val (a, captions) = editImages()
        captions[0].setText("front")
        a.findViewById<View>(R.id.fabSend).performClick()
        assertEquals(1, a.findViewById<ViewPager2>(R.id.pagerImages).currentItem)
        assertTrue(captions[1].hasFocus())
        assertFalse(a.isFinishing)
        captions[1].setText("back")
        a.findViewById<View>(R.id.fabSend).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(listOf("file:///a.jpg" to "front", "file:///b.jpg" to "back"), sent(a))
    }

    /**
     * ViewPager2 creates only some of the seven pages up front. With those filled, send still
     * refuses and jumps to the first page not yet created, e.g. index 2 when pages 0 and 1 exist.
     */
    @Test
    fun pageNotYetShownStillWantsItsCaption() {
        val a = screen(7).get()
        val shown = captions(a)
        assertTrue(shown.size < 7)
        shown.forEach { it.setText("seen") }
        a.findViewById<View>(R.id.fabSend).performClick()
        assertFalse(a.isFinishing)
        assertEquals(shown.size, a.findViewById<ViewPager2>(R.id.pagerImages).currentItem)
    }

    /**
     * The caption typed before recreate() must survive it, next to the one typed on the new
     * instance.
     */
    @Test
    fun recreatedScreenKeepsItsCaptionsAndSends() {
        val screen = screen()
        captions(screen.get())[0].setText("front")
        val a = screen.recreate().get()
        captions(a)[1].setText("back")
        a.findViewById<View>(R.id.fabSend).performClick()
        assertEquals(listOf("file:///a.jpg" to "front", "file:///b.jpg" to "back"), sent(a))
    }

    /**
     * Back finishes with RESULT_CANCELED even after a caption was typed.
     */
    @Test
    fun backLeavesTheCaptionsWithoutAResult() {
        val (a, captions) = editImages()
        captions[0].setText("front")
        a.findViewById<View>(back).performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
    }
}
