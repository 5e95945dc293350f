/*
 * Lets the user type a place query and returns the chosen place to the caller as an activity
 * result. Each edit reaches afterTextChanged, which debounces through a Handler and then runs
 * searchRunnable to send the query with a SearchResponseResolver that calls back into
 * onListRefreshed. Tapping a row comes back through onAddressSelected. Rows with a place ID first
 * fetch details through PlaceDetailsResponseResolver, which fills the coordinates before
 * onSearchPicked, and other rows go there directly. The resolvers read and change the public view
 * fields directly, and those fields are set in initViews.
 */
package com.obvalin.utility.placeapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.location.LocationUtils
import com.obvalin.model.subtask.Location
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.NetworkUtils
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils
import com.obvalin.utility.placeapi.model.Predictions

import java.util.ArrayList

class PlaceSearchActivity : BaseActivity(), PlaceSearchAdapter.OnItemListener, TextWatcher, View.OnClickListener {

    /**
     * Replaced wholesale by onListRefreshed on each reply, and null whenever the list is cleared.
     */
    private var predictionList: ArrayList<Predictions>? = null
    private lateinit var searchHandler: Handler
    /**
     * Built once in initViews, so removeCallbacks and postDelayed always act on the same instance
     * and a newer keystroke can cancel a pending search.
     */
    private var searchRunnable: Runnable? = null
    /**
     * Text of the last query actually sent, compared case-insensitively in afterTextChanged so
     * that the same text is not searched twice in a row.
     */
    private var lastSearch = ""
    private var placeSearchAdapter: PlaceSearchAdapter? = null
    lateinit var rvSearchList: RecyclerView
    private lateinit var etSearch: AppCompatEditText
    private lateinit var ivDelete: AppCompatImageButton
    lateinit var llSearch: LinearLayout
    lateinit var rlNoSearchResult: RelativeLayout
    lateinit var tvNoSearchResults: TextView
    internal lateinit var vLogoSeperator: View
    lateinit var llAddressListParent: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        setContentView(R.layout.activity_place_search)
        predictionList = ArrayList()
        rvSearchList = findViewById(R.id.rvSearchList)
        etSearch = findViewById(R.id.etSearch)
        ivDelete = findViewById(R.id.ivDelete)
        llSearch = findViewById(R.id.llSearch)
        rlNoSearchResult = findViewById(R.id.rlNoSearchResult)
        tvNoSearchResults = findViewById(R.id.tvNoSearchResults)
        vLogoSeperator = findViewById(R.id.vLogoSeperator)
        llAddressListParent = findViewById(R.id.llAddressListParent)
        vLogoSeperator.visibility = View.GONE
        rvSearchList.visibility = View.VISIBLE
        rlNoSearchResult.visibility = View.GONE
        llSearch.visibility = View.INVISIBLE
        etSearch.addTextChangedListener(this)
        Utils.setOnClickListener(this, ivDelete, findViewById(R.id.llBack))
        placeSearchAdapter = PlaceSearchAdapter(this, predictionList)
        rvSearchList.layoutManager = LinearLayoutManager(this)
        rvSearchList.adapter = placeSearchAdapter

        // Reads the field when it runs, not when it was posted, so the query sent is whatever was
        // typed by the end of the delay.
        searchRunnable = Runnable {
            lastSearch = Utils.get(etSearch)
            onSearchUpdate(lastSearch)
        }
        searchHandler = Handler()
        etSearch.requestFocus()
    }

    /**
     * The caller sees RESULT_CANCELED with no extras, unlike onSearchPicked, which sends
     * RESULT_OK.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        Transition.exit(this)
    }

    /**
     * A prediction with a place ID still needs coordinates, so it goes through the details request
     * first; a prediction without one is returned as it stands.
     */
    override fun onAddressSelected(prediction: Predictions) {
        if (Utils.hasData(prediction.placeID)) {
            getPlaceDetails(prediction)
        } else {
            onSearchPicked(prediction)
        }
    }

    /**
     * Always sends the text, the LocationUtils coordinates, offering 1 and the channel. The
     * mapConfig block adds further keys.
     */
    private fun getSearchRequest(searchKeyword: String): Map<String, String> {
        val fleetInfo = AppManager.getInstance().fleetInfo
        val mapConfig = fleetInfo.mapConfig
        val builder = CommonParams.Builder().add("text", searchKeyword).add("currentlatitude", LocationUtils.LATITUDE)
                .add("offering", 1).add("type", Dependencies.getChannel(this))
                .add("currentlongitude", LocationUtils.LONGITUDE)
        if (mapConfig != null) {
            val jungleMap = mapConfig.jungleMap
            builder.add("skip_cache", jungleMap.skip_cache)
            builder.add("fm_token", mapConfig.jungleMap.android_fm_key)
            builder.add("options", mapConfig.type)
            // Credentials depend on mapConfig.type: 1 adds the hereMap pair, 2 adds the googleMap
            // clientId and signature when both are present and apiKey otherwise, and 3 adds the
            // mapBox token. Any other type adds no credentials.
            if (mapConfig.type == 1) {
                builder.add("app_id", mapConfig.hereMap.appId)
                builder.add("app_code", mapConfig.hereMap.appCode)
            } else if (mapConfig.type == 2) {
                if (Utils.hasData(mapConfig.googleMap.clientId) &&
                        Utils.hasData(mapConfig.googleMap.signature)) {
                    builder.add("client_id", mapConfig.googleMap.clientId)
                    builder.add("signature", mapConfig.googleMap.signature)
                } else {
                    builder.add("api_key", mapConfig.googleMap.apiKey)
                }
            } else if (mapConfig.type == 3) {
                builder.add("access_token", mapConfig.mapBox.accessToken)
            }
        }
        return builder.build().map
    }

    /**
     * Runs only from searchRunnable. llSearch is shown while the request is pending, and the
     * resolver hides it again on success and on failure.
     */
    private fun onSearchUpdate(searchKeyword: String) {
        if (isInternetAndMapKeyNotAvailable()) {
            return
        }
        llSearch.visibility = View.VISIBLE
        // These views may have been hidden by a previous empty result, so they are restored before
        // each new query.
        rvSearchList.visibility = View.VISIBLE
        llAddressListParent.visibility = View.VISIBLE
        rlNoSearchResult.visibility = View.GONE
        vLogoSeperator.visibility = View.GONE

        val request = getSearchRequest(searchKeyword)
        RestClient.getJungleMapsApi().getAddressFromJunglePlaceApi(request)
                .enqueue(SearchResponseResolver(this, this, false, true, searchKeyword))

    }

    /**
     * Null and an empty list are treated alike: both hide the separator and the delete button.
     * Only a non-empty list shows them.
     */
    internal fun onListRefreshed(predictionList: ArrayList<Predictions>?) {
        this.predictionList = predictionList
        vLogoSeperator.visibility = if (predictionList != null && !predictionList.isEmpty()) View.VISIBLE else View.GONE
        ivDelete.visibility = if (predictionList == null || predictionList.isEmpty()) View.INVISIBLE else View.VISIBLE
        // initViews already creates the adapter, so normally this reaches refreshAdapterDataSet.
        if (placeSearchAdapter == null) {
            placeSearchAdapter = PlaceSearchAdapter(this, predictionList)
            rvSearchList.adapter = placeSearchAdapter
        } else {
            placeSearchAdapter!!.refreshAdapterDataSet(predictionList)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Every edit first cancels any search still waiting, so only the last edit within the
        // delay is sent.
        searchHandler.removeCallbacks(searchRunnable)
        val isEmpty = s.toString().isEmpty()
        // Typing "par" posts a search 800 ms later. Typing "k" within that time cancels it and
        // posts "park" instead. "pa" never searches, and "Park" after "park" was sent is skipped
        // because the case is ignored.
        if (!isEmpty && s.toString().length > 2 && !lastSearch.equals(Utils.get(etSearch), ignoreCase = true)) {
            // Search only once typing has paused for a moment
            searchHandler.postDelayed(searchRunnable!!, 800)
        } else if (isEmpty) {
            // Clearing the field empties the list and forgets the last query, so typing it again
            // searches again. One or two characters leave the previous results on screen.
            lastSearch = ""
            onListRefreshed(null)
        }
    }

    /**
     * Both views are registered in initViews through Utils.setOnClickListener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivDelete -> onDeleteSearch()
            R.id.llBack -> onBackPressed()
        }
    }

    private fun onDeleteSearch() {
        vLogoSeperator.visibility = View.GONE
        // setText("") also fires afterTextChanged with empty text, which resets lastSearch, so
        // typing the same query again searches again.
        etSearch.setText("")
        onListRefreshed(null)
    }

    /**
     * Returns true after showing a snackbar. The offline check comes first, so a device that is
     * offline and has no key shows only the offline message.
     */
    private fun isInternetAndMapKeyNotAvailable(): Boolean {
        if (!NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text))
            return true
        }
        // Both request paths are gated on fleetInfo.map.googleKey, even though getSearchRequest
        // does not send it.
        if (AppManager.getInstance().fleetInfo.map == null
                || Utils.isEmpty(AppManager.getInstance().fleetInfo.map!!.googleKey)) {
            Utils.snackBar(this, getString(R.string.google_map_key_is_empty))
            return true
        }
        return false
    }

    /**
     * Unlike getSearchRequest, this always sends placeId and an api_key taken from
     * fleetInfo.map.googleKey, and it leaves out skip_cache and options.
     */
    private fun getPlaceDetailsRequest(prediction: Predictions): Map<String, String> {
        val appManager = AppManager.getInstance()
        val fleetInfo = appManager.fleetInfo
        val mapConfig = fleetInfo.mapConfig
        // The !! on map relies on getPlaceDetails running isInternetAndMapKeyNotAvailable first,
        // which returns early when map is null.
        val builder = CommonParams.Builder().add("placeId", prediction.placeID)
                .add("api_key", AppManager.getInstance().fleetInfo.map!!.googleKey)
                .add("currentlatitude", LocationUtils.LATITUDE)
                .add("offering", 1).add("type", Dependencies.getChannel(this))
                .add("currentlongitude", LocationUtils.LONGITUDE)
        if (mapConfig != null) {
            builder.add("fm_token", mapConfig.jungleMap.android_fm_key)
            if (mapConfig.type == 1) {
                builder.add("app_id", mapConfig.hereMap.appId)
                builder.add("app_code", mapConfig.hereMap.appCode)
            } else if (mapConfig.type == 2) {
                if (Utils.hasData(mapConfig.googleMap.clientId) &&
                        Utils.hasData(mapConfig.googleMap.signature)) {
                    builder.add("client_id", mapConfig.googleMap.clientId)
                    builder.add("signature", mapConfig.googleMap.signature)
                } else {
                    builder.add("api_key", mapConfig.googleMap.apiKey)
                }
            } else if (mapConfig.type == 3) {
                builder.add("access_token", mapConfig.mapBox.accessToken)
            }
        }
        return builder.build().map
    }

    /**
     * The reply goes to PlaceDetailsResponseResolver, which calls onSearchPicked on success or
     * clears the list on failure.
     */
    private fun getPlaceDetails(prediction: Predictions) {
        if (isInternetAndMapKeyNotAvailable()) {
            return
        }
        // Posted on a new Handler, so the keyboard is hidden 200 ms after the tap rather than
        // immediately.
        Handler().postDelayed(Runnable { Utils.hideSoftKeyboard(this@PlaceSearchActivity, etSearch) }, 200)
        llSearch.visibility = View.VISIBLE
        val request = getPlaceDetailsRequest(prediction)
        RestClient.getJungleMapsApi().getPlaceDetailsFromPlaceID(request)
                .enqueue(PlaceDetailsResponseResolver(this, this, true, true, prediction))
    }

    /**
     * Reached either straight from a row or from PlaceDetailsResponseResolver after setLatLng.
     */
    internal fun onSearchPicked(prediction: Predictions) {
        llSearch.visibility = View.INVISIBLE
        val bundle = Bundle()
        var address = prediction.address
        // The name is prefixed only when both parts have data and the address does not already
        // contain it. The check is case-sensitive: name "Central Station" with address "Main St 1"
        // gives "Central Station, Main St 1".
        if (Utils.hasData(address) && Utils.hasData(prediction.name)) {
            if (!address.contains(prediction.name)) {
                address = prediction.name + ", " + address
            }
        }
        // The key is the fully qualified name of the Location class, so whatever reads the result
        // must use the same key.
        bundle.putParcelable(Location::class.java.name, prediction.location)
        bundle.putString("address", address)
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        Transition.exit(this)
    }
}
