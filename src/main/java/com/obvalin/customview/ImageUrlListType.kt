package com.obvalin.customview

import com.google.gson.reflect.TypeToken

/**
 * Captures the ArrayList<String?>? generic type for Gson.
 */
internal class ImageUrlListType :
    TypeToken<ArrayList<String?>?>(
)
