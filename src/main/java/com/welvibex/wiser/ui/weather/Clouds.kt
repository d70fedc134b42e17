/*
 * Gson model of a weather reply's "clouds" object; an absent "all" stays 0.
 */
package com.welvibex.wiser.ui.weather

import com.google.gson.annotations.SerializedName

class Clouds {
    @SerializedName("all")
    var all = 0f
}
