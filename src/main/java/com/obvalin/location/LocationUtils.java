package com.obvalin.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

/** LATITUDE and LONGITUDE hold the last fix read from the LocationManager (0, 0 before any). */
public final class LocationUtils {
    public static double LATITUDE = 0;
    public static double LONGITUDE = 0;

    public static double getLATITUDE(Context context) {
        lastKnown(context);
        return LATITUDE;
    }

    public static double getLONGITUDE(Context context) {
        lastKnown(context);
        return LONGITUDE;
    }

    /** The newest last known location of any enabled provider, or a Location at 0, 0 when none. */
    public static Location getLastGoodLocation(Activity activity) {
        Location location = lastKnown(activity);
        if (location != null) return location;
        Location none = new Location("none");
        none.setLatitude(0);
        none.setLongitude(0);
        return none;
    }

    public static LatLng getLastLatLng(Activity activity) {
        return new LatLng(LATITUDE, LONGITUDE);
    }

    private static Location lastKnown(Context context) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException ignored) {
            // no location permission: keep the stored values
        }
        if (best != null) {
            LATITUDE = best.getLatitude();
            LONGITUDE = best.getLongitude();
        }
        return best;
    }
}
