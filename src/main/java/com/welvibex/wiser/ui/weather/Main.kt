/*
 * Gson model of a weather reply's "main" object, where each JSON name maps to a float field and a
 * missing value stays 0.
 */
package com.welvibex.wiser.ui.weather

import com.google.gson.annotations.SerializedName

class Main {
    @SerializedName("temp")
    var temp = 0f

    @SerializedName("pressure")
    var pressure = 0f

    @SerializedName("humidity")
    var humidity = 0f

    @SerializedName("temp_min")
    var temp_min = 0f

    @SerializedName("temp_max")
    var temp_max = 0f
}
