package com.welvibex.wiser.ui.deviceconfig

/**
 * One saved device configuration, kept per MAC address in the JSON array stored under
 * CommonFunc.DEVICE_CONFIG and read back when the same device is set up again.
 */
class deviceConfigModel {
    /**
     * Every field starts as null and stays null unless it is set.
     */
    var name: String? = null
    var icon: String? = null
    var location: String? = null
    var ssid: String? = null
    var type: String? = null
    var macid: String? = null

    /**
     * The name the configuration was saved under.
     */
    var impoetName: String? = null

    /**
     * A field that is null prints as "null".
     */
    override fun toString(): String {
        return "deviceConfigModel(name=$name, icon=$icon, location=$location, ssid=$ssid, " +
                "type=$type, macid=$macid, impoetName=$impoetName)"
    }
}
