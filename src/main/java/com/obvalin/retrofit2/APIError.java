/*
 * Holds a failed request's status code, message and raw JSON data; toResponseModel parses that
 * data into the given class with a new Gson, giving null when data is null.
 */
package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class APIError {
    private final int statusCode;
    private final String message;
    private final JsonElement data;

    public APIError(int statusCode, String message, JsonElement data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public <T> T toResponseModel(Class<T> cls) {
        return new Gson().fromJson(data, cls);
    }
}
