/*
 * Gson model of a place details reply, with status and message next to the result. Coordinates are
 * found at data.results[i].geometry.location. Each nested class mirrors one level of JSON objects.
 */
package com.obvalin.utility.placeapi.model;

import com.google.gson.annotations.SerializedName;
import com.obvalin.model.subtask.Location;

import java.util.List;

public class PlaceDetails {
    public int status;
    public String message;
    @SerializedName("data")
    public ResultData resultData;

    public static class ResultData {
        public List<Result> results;
    }

    public static class Result {
        public Geometry geometry;
    }

    public static class Geometry {
        public Location location;
    }
}
