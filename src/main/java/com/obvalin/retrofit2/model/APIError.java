package com.obvalin.retrofit2.model;

import com.google.gson.JsonElement;

/** The same error as {@link com.obvalin.retrofit2.APIError}; ResponseResolver hands one instance to both failure overloads. */
public class APIError<T> extends com.obvalin.retrofit2.APIError {
    public APIError(int statusCode, String message, JsonElement data) {
        super(statusCode, message, data);
    }
}
