/*
 * Handles the place-details reply for a picked prediction: on success it copies the coordinates of
 * the first result into the prediction and hands it back to the search screen to finish, and on
 * failure it hides the llSearch row and clears the list.
 */
package com.obvalin.utility.placeapi

import android.app.Activity
import android.view.View

import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.placeapi.model.PlaceDetails
import com.obvalin.utility.placeapi.model.Predictions

class PlaceDetailsResponseResolver constructor(private val activity: PlaceSearchActivity, callerActivity: Activity?, showLoading: Boolean
                                               , showError: Boolean, private val prediction: Predictions) : ResponseResolver<PlaceDetails>(callerActivity, showLoading, showError) {

    override fun success(details: PlaceDetails) {
        prediction.setLatLng(details.resultData.results[0].geometry.location.latLng)
        activity.onSearchPicked(prediction)
    }

    override fun failure(error: APIError) {
        activity.llSearch.visibility = View.INVISIBLE
        activity.onListRefreshed(null)
    }

}
