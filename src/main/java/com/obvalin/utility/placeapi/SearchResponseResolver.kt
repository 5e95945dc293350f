/*
 * Receives the autocomplete reply for one query typed on PlaceSearchActivity and updates that
 * screen's views. It keeps the query text so that the no-results message can repeat it.
 */
package com.obvalin.utility.placeapi

import android.app.Activity
import android.view.View

import com.obvalin.R
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils
import com.obvalin.utility.placeapi.model.AutoComplete

class SearchResponseResolver constructor(private val activity: PlaceSearchActivity,
                                         callerActivity: Activity?, showLoading: Boolean, showError: Boolean,
                                         private val searchKeyword: String) : ResponseResolver<AutoComplete>(callerActivity, showLoading, showError) {

    override fun success(complete: AutoComplete) {
        activity.llSearch.visibility = View.INVISIBLE
        try {
            // A reply with no predictions swaps the list for the no-result panel, whose text is
            // the string resource followed by the query, for example "<string> park".
            // onSearchUpdate shows the list again on the next query.
            if (Utils.hasData(complete.predictions)) {
                activity.onListRefreshed(complete.predictions)
            } else {
                activity.vLogoSeperator.visibility = View.GONE
                activity.rvSearchList.visibility = View.GONE
                activity.rlNoSearchResult.visibility = View.VISIBLE
                activity.tvNoSearchResults
                        .text = String.format("%s %s", activity.getString(R.string.mtrl_picker_invalid_range),
                        searchKeyword)
                activity.onListRefreshed(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.snackBar(activity, activity.getString(R.string.repeat_text))
        }
    }

    /**
     * On failure the server's error message is shown and the list is cleared, so results from an
     * earlier query do not stay on screen.
     */
    override fun failure(error: APIError) {
        activity.llSearch.visibility = View.INVISIBLE
        activity.vLogoSeperator.visibility = View.GONE
        Utils.snackBar(activity, error.message)
        activity.onListRefreshed(null)
    }

}
