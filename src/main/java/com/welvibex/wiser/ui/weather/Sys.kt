package com.welvibex.wiser.ui.weather

import com.google.gson.annotations.SerializedName

/**
 * sunrise and sunset are Unix times in seconds; they stay 0 when the response omits them.
 */
class Sys {
    /**
     * type, id and message also stay 0 when missing, and country stays null.
     */
    @SerializedName("type")
    var type = 0

    @SerializedName("id")
    var id = 0

    @SerializedName("message")
    var message = 0f

    @SerializedName("country")
    var country: String? = null

    @SerializedName("sunrise")
    var sunrise: Long = 0

    @SerializedName("sunset")
    var sunset: Long = 0
}
