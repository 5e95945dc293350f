package com.obvalin.utility.placeapi.model;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.model.subtask.Location;

public class Predictions {
    public String placeID;
    public String name;
    public String address;
    public Location location;

    /** The details call's coordinates become the location the pick returns. */
    public void setLatLng(LatLng latLng) {
        location = new Location(latLng.latitude, latLng.longitude);
    }
}
