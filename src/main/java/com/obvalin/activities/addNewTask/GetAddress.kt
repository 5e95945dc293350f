/*
 * Lets the user pick an address on a map and returns it to the caller. The start point comes from
 * the launching intent, or from LocationUtils defaults when both coordinates are 0.0, and its
 * address is looked up when none was passed in. Dragging the map makes the settled camera target
 * the new point, and its address is looked up again. Tapping the address opens PlaceSearchActivity
 * with request code 550, whose result moves the camera and sets the address directly. The chosen
 * point lives in the companion field currentLatLng, which onCreate, onMapReady, onActivityResult
 * and the pick click all share; picking returns point, address and position with RESULT_OK, while
 * back returns RESULT_CANCELED.
 */
package com.obvalin.activities.addNewTask

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Restring
import com.obvalin.location.LocationUtils
import com.obvalin.mapfiles.LocationDialogs
import com.obvalin.mapfiles.MapStateListener
import com.obvalin.mapfiles.TouchableMapFragment
import com.obvalin.metering.utils.MapUtils
import com.obvalin.model.subtask.Location
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Log
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils
import com.obvalin.utility.apis.ApiCallBack
import com.obvalin.utility.placeapi.PlaceSearchActivity

class GetAddress : BaseActivity(), View.OnClickListener, OnMapReadyCallback {
    internal var map: GoogleMap? = null
    internal val TAG: String = GetAddress::class.java.getName()
    /**
     * True when the next camera settle comes from a search result rather than a drag, so
     * onMapSettled keeps the shown address once and clears the flag. It starts true, so a settle
     * reported before any touch also skips the lookup.
     */
    internal var isFromPlaceAutoComplete = true
    internal lateinit var tvAddress: TextView
    private lateinit var btnPickThisLocation: Button
    /**
     * Sent back unchanged in the result; it is read from extras only when is_edit_task is true,
     * otherwise it stays 0.
     */
    var position = 0

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.content_main)
        btnPickThisLocation = findViewById(R.id.btnPickThisLocation)
        btnPickThisLocation.setOnClickListener(this)
        tvAddress = findViewById(R.id.tvAddress)
        tvAddress.setOnClickListener { startSearchAddressActivity() }
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        val title = findViewById<TextView>(R.id.title)
        // Without extras the title and address stay as in the layout, and currentLatLng keeps
        // whatever value the companion object already holds.
        val bundle = getIntent().getExtras()
        if (bundle != null) {
            val addressType = bundle.getString("address_type")
            if (bundle.getBoolean("is_edit_task", false)) {
                position = bundle.getInt("position", 0)
            }
            // An empty address_type leaves the layout's title; any unknown non-empty value gets
            // the generic address title.
            if (!Utils.isEmpty(addressType)) {
                when (addressType) {
                    "delivery" -> title
                            .setText(Restring.getString(this, R.string.delivery_address))
                    "pickup" -> title
                            .setText(Restring.getString(this, R.string.pickup_address))
                    else -> title
                            .setText(Restring.getString(this, R.string.address))
                }
            }

            // A missing key reads as 0.0, so only both being exactly 0.0 selects the defaults;
            // latitude 0.0 with longitude 12.5 is kept as given.
            currentLatLng = if (bundle.getDouble("obvalin_latitude", 0.0) == 0.0 && bundle.getDouble("obvalin_longitude", 0.0) == 0.0)
                LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE)
            else
                LatLng(bundle.getDouble("obvalin_latitude"), bundle.getDouble("obvalin_longitude"))
            tvAddress.setText(Utils.assign(bundle.getString("address")))
            // With no address passed in, the start point is looked up; on failure the text stays
            // empty and the button is not updated.
            if (tvAddress.getText().toString().length == 0) {
                MapUtils.getGAPIAddress(this, currentLatLng!!, object : ApiCallBack<String> {
                    override fun onDataObtained(address: String) {
                        tvAddress.setText(address)
                        managePickLocationVisibility()
                    }

                    override fun onFailure(message: String) {

                    }
                })
            } else {
                managePickLocationVisibility()
            }
        }
        // The location dialogs come first, then the map loads asynchronously and reaches
        // onMapReady.
        checkLocationRequirements()
        initializeMap()
        setStrings()
    }

    private fun setStrings() {
        btnPickThisLocation.setText(Restring.getString(this, R.string.pick_this_location))
    }

    private fun initializeMap() {
        val fragmentManager = getSupportFragmentManager()
        val mapFragment = fragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Shows the Play Services error alert when the status is not SUCCESS, and the location
     * settings alert otherwise.
     */
    private fun checkLocationRequirements() {
        val status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getApplicationContext())
        if (status != ConnectionResult.SUCCESS) {
            Log.e("Google Play Service", "=" + status)
            (LocationDialogs()).showGooglePlayErrorAlert(this)
        } else {
            (LocationDialogs()).showLocationSettingsAlert(this)
        }
    }

    /**
     * The search opens only when fleet info has a map entry with a non-empty Google key; code 550
     * must match the case in onActivityResult.
     */
    internal fun startSearchAddressActivity() {
        val fleetInfo = AppManager.getInstance().getFleetInfo()
        val map = fleetInfo.getMap()
        if (map != null && !Utils.isEmpty(map.getGoogleKey())) {
            Transition.transitForResult(this, PlaceSearchActivity::class.java, 550, null)
        } else {
            Utils.snackBar(this, getString(R.string.google_map_key_is_empty))
        }
    }

    /**
     * Called after every address change so the pick button follows whether an address is shown.
     */
    internal fun managePickLocationVisibility() {
        if (tvAddress.getText() != null && tvAddress.getText() != "") {
            btnPickThisLocation.setVisibility(View.VISIBLE)
        } else {
            btnPickThisLocation.setVisibility(View.GONE)
        }
    }

    /**
     * Runs on the UI thread because callers may not be on it. A non-empty address is shown and
     * sets the flag, so the settle after animateCamera keeps it instead of looking up the camera
     * target; a null point does nothing.
     */
    private fun moveMap(searchLatLng: LatLng?, address: String?) {
        runOnUiThread {
            if (searchLatLng != null) {
                isFromPlaceAutoComplete = !Utils.isEmpty(address)
                if (isFromPlaceAutoComplete) {
                    tvAddress.setText(address)
                    managePickLocationVisibility()
                }
                map!!.animateCamera(CameraUpdateFactory.newLatLng(LatLng(searchLatLng.latitude, searchLatLng.longitude)))
            }
        }
    }

    /**
     * The returned boolean decides in onMapReady whether the my-location layer is turned on; 1 is
     * the permission request code.
     */
    private fun checkLocationPermissions(): Boolean {
        val permissions = arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        return AppManager.getInstance()
                .askUserToGrantPermission(this, permissions, Restring.getString(this, R.string.please_grant_permission_location_text), 1)
    }

    override fun onBackPressed() {
        performBackAction()
    }

    /**
     * The cancel result carries an empty bundle, so callers must not expect any keys.
     */
    private fun performBackAction() {
        val intent = Intent()
        val bundle = Bundle()
        intent.putExtras(bundle)
        setResult(Activity.RESULT_CANCELED, intent)
        Transition.exit(this)

    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.btnPickThisLocation -> {
                val intent = Intent()
                val bundle = Bundle()
                // Holds the last settled camera target or the last accepted search result.
                bundle.putParcelable("selected_latlng", currentLatLng)
                bundle.putString("selected_address", tvAddress.getText().toString())
                bundle.putInt("position", position)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                Transition.exit(this)
            }
            R.id.llBack -> performBackAction()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            550 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The button stays hidden unless moveMap later gets both a location and a
                    // non-empty address.
                    btnPickThisLocation.setVisibility(View.GONE)
                    val bundle = data!!.getExtras()
                    if (bundle != null) {
                        val address = bundle.getString("address")

                        val location = bundle
                                .getParcelable<Location>(Location::class.java.getName())
                        if (location != null && !Utils.isEmpty(address)) {
                            currentLatLng = location.getLatLng()
                            moveMap(currentLatLng, address)
                            Log.e(TAG, "address :: " + address)
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * A companion field, so the value is shared by every instance and outlives a single
         * screen.
         */
        var currentLatLng: LatLng? = null
    }

    /**
     * Turns off zoom and tilt gestures, centers the map on currentLatLng at zoom 17, and attaches
     * the touch and settle handling.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        val fragmentManager = getSupportFragmentManager()

        val globalMap = fragmentManager
                .findFragmentById(R.id.map) as TouchableMapFragment?
        if (map != null) {
            map!!.getUiSettings().setZoomGesturesEnabled(false)
            map!!.getUiSettings().setZoomControlsEnabled(false)

            // The my-location layer is enabled only after the permission check passes; a
            // SecurityException is printed and the map keeps working.
            if (checkLocationPermissions()) {
                try {
                    map!!.setMyLocationEnabled(true)

                } catch (e: SecurityException) {
                    e.printStackTrace()
                }

            }
            map!!.getUiSettings().setTiltGesturesEnabled(false)
            map!!.getUiSettings().setMyLocationButtonEnabled(true)
            map!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)

            map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,
                    17.0f))

            map!!.setOnMapClickListener(object : GoogleMap.OnMapClickListener {

                override fun onMapClick(latLng: LatLng) {
                    Log.e("arg0", "=" + latLng)
                }
            })


            // Returning true consumes marker taps, so the map's default handling of them does not
            // run.
            map!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                override fun onMarkerClick(marker: Marker): Boolean {
                    return true
                }
            })

            // The listener is not stored; it is built with the map, the touchable fragment and
            // this activity.
            object : MapStateListener(map!!, globalMap, this) {

                override fun onMapTouched() {
                    // A drag clears the address and the flag, which hides the pick button until
                    // the next settle finds a new address.
                    tvAddress.setText("")
                    isFromPlaceAutoComplete = false
                    Log.e(TAG, "On Map Touched")
                    managePickLocationVisibility()

                }

                override fun onMapReleased() {
                    Log.e("Map released", "===")
                }

                override fun onMapUnsettled() {
                    Log.e("Map unsettled", "===")
                }

                override fun onMapSettled() {
                    // The camera move after picking a searched place keeps that address
                    if (isFromPlaceAutoComplete) {
                        isFromPlaceAutoComplete = false
                        return
                    }
                    // The camera target becomes the chosen point before its address arrives; if
                    // the lookup fails, the address stays empty and the button stays hidden.
                    currentLatLng = map!!.getCameraPosition().target
                    MapUtils.getGAPIAddress(this@GetAddress, currentLatLng!!, object : ApiCallBack<String> {
                        override fun onDataObtained(address: String) {
                            if (tvAddress != null) {
                                tvAddress.setText(address)
                                managePickLocationVisibility()
                            }
                        }

                        override fun onFailure(message: String) {

                        }
                    })
                }
            }
        }
    }
}
