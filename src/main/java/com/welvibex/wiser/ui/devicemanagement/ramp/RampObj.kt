/*
 * Holds a ramp entry's id and its ramp-up and ramp-down times as strings; each getter returns the
 * text "null" while its field has not been set.
 */
package com.welvibex.wiser.ui.devicemanagement.ramp

class RampObj {

    private var rawId: String? = null
    var id: String
        get() = rawId.toString()
        set(id) {
            rawId = id
        }

    private var rawRampUp: String? = null
    var rampUp: String
        get() = rawRampUp.toString()
        set(rampup) {
            rawRampUp = rampup
        }

    private var rawRampDown: String? = null
    var rampDown: String
        get() = rawRampDown.toString()
        set(rampdown) {
            rawRampDown = rampdown
        }
}
