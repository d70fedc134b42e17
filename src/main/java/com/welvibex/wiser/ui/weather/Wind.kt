package com.welvibex.wiser.ui.weather

import com.google.gson.annotations.SerializedName

/**
 * Speed and direction in degrees stay 0 when the response omits them.
 */
class Wind {
    /**
     * The JSON keys come from these annotations, so renaming a property does not change what is
     * parsed.
     */
    @SerializedName("speed")
    var speed = 0f

    @SerializedName("deg")
    var deg = 0f
}
