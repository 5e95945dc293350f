/*
 * Map helpers: a reverse geocode request and great-circle distances. getGAPIAddress sends the
 * coordinates as the lat and lng parameters and answers through the ApiCallBack, either with data
 * or with a failure text.
 */
package com.obvalin.metering.utils;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.Codes;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.apis.ApiCallBack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MapUtils {
    private static final double EARTH_RADIUS_KM = 6371.0;

    /** Reverse geocodes latLng through the maps API; the reply's data is the address. */
    public static void getGAPIAddress(Activity activity, LatLng latLng, final ApiCallBack<String> callBack) {
        RestClient.getJungleMapsApi().getAddressFromLatLng(new CommonParams.Builder()
                .add("lat", latLng.latitude).add("lng", latLng.longitude).build().getMap())
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        CommonResponse body = response.body();
                        // Success needs a parsed body whose status equals the OK code. With no
                        // body, as with an error HTTP reply, the HTTP status message is passed on;
                        // otherwise the body's own message is.
                        if (body != null && body.getStatus() == Codes.StatusCode.OK.statusCode) callBack.onDataObtained(body.getData());
                        else callBack.onFailure(body == null ? response.message() : body.getMessage());
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // String.valueOf turns a null message into the text "null", so onFailure
                        // never receives null.
                        callBack.onFailure(String.valueOf(t.getMessage()));
                    }
                });
    }

    public static double distanceInKM(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine on a sphere of radius 6371 km: from 0,0 to 0,1, a is about 7.615e-5, the
        // central angle about 0.017453 rad, and the result about 111.19 km. The squared sines make
        // a 359-degree longitude gap equal to 1 degree.
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double distanceInMiles(LatLng from, LatLng to) {
        // Divides by 1.609344 km per mile, so 111.19 km gives about 69.09 miles.
        return distanceInKM(from, to) / 1.609344;
    }
}
