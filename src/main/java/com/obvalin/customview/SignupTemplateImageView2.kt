package com.obvalin.customview

import com.google.gson.reflect.TypeToken

/**
 * Captures the ArrayList<String?>? generic type for Gson; the view is only held.
 */
internal class SignupTemplateImageView2(private val signupTemplateImageView: SignupTemplateImageView) :
    TypeToken<ArrayList<String?>?>(
)
