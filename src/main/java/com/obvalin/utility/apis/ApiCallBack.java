/*
 * Result callback for a request: either data arrives through onDataObtained or a message string
 * arrives through onFailure.
 */
package com.obvalin.utility.apis;

public interface ApiCallBack<T> {
    void onDataObtained(T data);

    void onFailure(String message);
}
