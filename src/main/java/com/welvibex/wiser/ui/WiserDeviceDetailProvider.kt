/*
 * Supplies the property names the Ayla SDK should manage for a device, acting as its
 * AylaSystemSettings.DeviceDetailProvider. The environment string resource decides which of two
 * branches runs. Within each branch, a device whose OEM model contains one of four known codes
 * gets a fixed name list. Any other device falls through to a list built from the properties it
 * reports.
 */
package com.welvibex.wiser.ui

import android.content.Context
import android.util.Log

import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaProperty
import com.aylanetworks.aylasdk.AylaSystemSettings
import com.welvibex.wiser.R

class WiserDeviceDetailProvider(applicationContext: Context?) : AylaSystemSettings.DeviceDetailProvider {
    /**
     * The non-null assertion makes construction throw at once on a null context, so later resource
     * lookups can use it directly.
     */
    var context: Context = applicationContext!!
    override fun getManagedPropertyNames(device: AylaDevice?): Array<String> {
        Log.d("TAG", "getManagedPropertyNames: " + device?.getOemModel()
            .toString())
        // Both branches map the same four codes to the same lists, so this check only selects
        // which block runs.
        if (context.getResources()?.getString(R.string.environment) == "US Field") {
            // Matching uses contains on the OEM model, so any model string holding this code
            // matches. A null OEM model matches none and reaches the fallback below.
            if (device?.getOemModel()?.contains("SQR621U1XXW") == true) {
                return arrayOf(
                    "Switch",
                    "ClientTimer",
                    "Power"
                )
            } else if (device?.getOemModel()?.contains("SQR226U1XXW") == true) {
                return arrayOf(
                    "Switch", "Level",
                    "ClientTimer", "Power", "RampUp", "RampDown"
                )
            } else if (device?.getOemModel()?.contains("SQR141U1XXW") == true) {
                return arrayOf(
                    "Switch",
                    "ClientTimer",
                    "Power"
                )
            } else if (device?.getOemModel()?.contains("SQR441U1XXW") == true) {
                return arrayOf(
                    "Switch",
                    "ClientTimer",
                    "Power"
                )
            }
        } else {
            if (device?.getOemModel()?.contains("SQR621U1XXW") == true) {
                return arrayOf(
                    "Switch",
                    "ClientTimer",
                    "Power"
                )
            } else if (device?.getOemModel()?.contains("SQR226U1XXW") == true) {
                return arrayOf(
                    "Switch", "Level",
                    "ClientTimer", "Power", "RampUp", "RampDown"
                )
            } else if (device?.getOemModel()?.contains("SQR141U1XXW") == true) {
                return arrayOf(
                    "Switch",
                    "ClientTimer",
                    "Power"
                )
            } else if (device?.getOemModel()?.contains("SQR441U1XXW") == true) {
                return arrayOf(
                    "Switch",
                    "ClientTimer",
                    "Power"
                )
            }
        }
        var deviceProperties = arrayOf<String>()
        // A null device matches no code above, so it reaches this non-null assertion and throws
        // instead of returning an empty array.
        val properties: List<AylaProperty<*>> = device!!.properties
        if (properties.isNotEmpty()) {
            // Names keep the device's property order: with three properties, index i holds
            // properties[i].name. An empty list skips this and returns the empty array from above.
            deviceProperties = Array(properties.size) { i -> properties[i].name }
            Log.d(
                "DeviceDetailProvider",
                "PROPERTIES$deviceProperties"
            )
        }
        return deviceProperties
    }
}
