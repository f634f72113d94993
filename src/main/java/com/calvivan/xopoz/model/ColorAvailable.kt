/*
 * Named color whose colorInt defaults to Color.parseColor(hexValue), which throws if the string
 * cannot be parsed.
 */
package com.calvivan.xopoz.model

import android.graphics.Color

data class ColorAvailable @JvmOverloads constructor(
    val name: String,
    val hexValue: String,
    val colorInt: Int = Color.parseColor(hexValue)

)
