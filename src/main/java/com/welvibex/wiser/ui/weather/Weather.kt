package com.welvibex.wiser.ui.weather

import com.google.gson.annotations.SerializedName

/**
 * One weather condition of the response, e.g. main "Clouds" with its description and icon code.
 */
class Weather {
    @SerializedName("id")
    var id = 0

    @SerializedName("main")
    var main: String? = null

    @SerializedName("description")
    var description: String? = null

    /**
     * The icon code is kept exactly as received.
     */
    @SerializedName("icon")
    var icon: String? = null
}
