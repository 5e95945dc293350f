/*
 * Parcelable latitude and longitude pair built on GsonParcel; getLatLng builds a new maps LatLng
 * from them on each call.
 */
package com.obvalin.model.subtask;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.model.GsonParcel;

public class Location extends GsonParcel {
    public static final Creator<Location> CREATOR = creator(Location.class);

    public double lat;
    public double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
