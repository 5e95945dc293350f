/*
 * Retrofit declaration of the maps endpoints, built by RestClient on the maps base URL:
 * autocomplete and place details parse into their own models, and address lookup from coordinates
 * parses into CommonResponse.
 */
package com.obvalin.retrofit2;

import com.obvalin.utility.placeapi.model.AutoComplete;
import com.obvalin.utility.placeapi.model.PlaceDetails;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface JungleMapsApi {
    @POST("get_address_from_jungle_place_api") Call<AutoComplete> getAddressFromJunglePlaceApi(@Body Map<String, String> map);
    @POST("get_place_details_from_place_id") Call<PlaceDetails> getPlaceDetailsFromPlaceID(@Body Map<String, String> map);
    @POST("get_address_from_lat_lng") Call<CommonResponse> getAddressFromLatLng(@Body Map<String, String> map);
}
