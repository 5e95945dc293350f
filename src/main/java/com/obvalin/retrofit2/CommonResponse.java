/*
 * Gson model of the shared reply envelope: status, message and data kept as raw JSON, which is
 * read as text through getData or parsed through toResponseModel.
 */
package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class CommonResponse {
    private int status;
    private String message;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /** A JSON string's value, else the JSON text of data. */
    public String getData() {
        if (data == null || data.isJsonNull()) return null;
        // For example, data 5 gives "5", and an object gives its JSON text.
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public <T> T toResponseModel(Class<T> cls) {
        return new Gson().fromJson(data, cls);
    }
}
