/*
 * Gson model of "rain", where the JSON key "3h" is read into h3 and stays 0 when absent.
 */
package com.welvibex.wiser.ui.weather

import com.google.gson.annotations.SerializedName

class Rain {
    @SerializedName("3h")
    var h3 = 0f
}
