/*
 * Gson model of a whole weather reply, nesting the other models. An object absent from the reply
 * stays null, a number stays 0, and weather stays an empty list.
 */
package com.welvibex.wiser.ui.weather

import com.google.gson.annotations.SerializedName

class WeatherResponse {
    @SerializedName("coord")
    var coord: Coord? = null

    @SerializedName("weather")
    var weather = ArrayList<Weather>()

    @SerializedName("main")
    var main: Main? = null

    @SerializedName("rain")
    var rain: Rain? = null

    @SerializedName("clouds")
    var clouds: Clouds? = null

    @SerializedName("wind")
    var wind: Wind? = null

    @SerializedName("id")
    var id = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("dt")
    var dt = 0f

    @SerializedName("cod")
    var cod = 0f

    @SerializedName("sys")
    var sys: Sys? = null
}
