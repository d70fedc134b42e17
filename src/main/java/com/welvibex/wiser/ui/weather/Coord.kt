/*
 * Gson model of a reply's "coord" object, holding longitude and latitude as floats.
 */
package com.welvibex.wiser.ui.weather

import com.google.gson.annotations.SerializedName

class Coord {
    @SerializedName("lon")
    var lon = 0f

    @SerializedName("lat")
    var lat = 0f
}
