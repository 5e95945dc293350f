/*
 * Gson model of an autocomplete reply: a status code, a message, and the predictions read from the
 * JSON field "data".
 */
package com.obvalin.utility.placeapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AutoComplete {
    public int status;
    public String message;
    @SerializedName("data")
    public ArrayList<Predictions> predictions;
}
