/*
 * Checks that SearchTemplateActivity lists the templates passed in "templates_array" and narrows
 * them as a query is typed. The tapped one is returned as "template" with RESULT_OK.
 */
package com.obvalin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.activities.SearchTemplateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTemplateActivityTest {

    @Test
    fun typingFiltersAndTapReturnsTheTemplate() {
        val intent = Intent().putExtra("templates_array", arrayOf("Invoice", "Delivery", "Pickup"))
        val activity = Robolectric.buildActivity(SearchTemplateActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvTemplate)
        assertEquals(3, list.adapter!!.itemCount)

        // "inv" matches only "Invoice", so one row remains once the looper has run the filter.
        activity.findViewById<SearchView>(R.id.searchView).setQuery("inv", false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)

        // row() lays the list out before looking up the view holder, so the row exists to be
        // tapped.
        ServerTest.row(list, 0).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Invoice", shadowOf(activity).resultIntent.getStringExtra("template"))
    }
}
