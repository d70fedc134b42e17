/*
 * Saves the chosen icon name as the "DeviceIcon" datum on the device held in
 * DeviceHomeActivity._registeredDevice and reports the outcome through a LiveData of strings.
 * submitTask creates a new LiveData on each call, then either sets a prompt at once or starts a
 * fetch whose callbacks go on to update or create the datum. Each callback writes "Success" or an
 * error text through the newData field, so it lands in whichever LiveData the latest submitTask
 * call created.
 */
package com.welvibex.wiser.ui.deviceprovision.deviceiconsetup

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

data class DeviceIconModel(var deviceIconName: String, var deviceIcon: String) {
    /**
     * Replaced on every submitTask call and read by every network callback.
     */
    private var newData: MutableLiveData<String>? = null

    /**
     * Returns at once. With an empty name the LiveData already holds the localized prompt string,
     * and with any other name it is filled later by a callback.
     */
    fun submitTask(fragment: SelectDeviceIconFragment): MutableLiveData<String> {

        newData = MutableLiveData<String>()
        if (deviceIconName.isEmpty()) {
            newData?.value = fragment.resources.getString(R.string.deviceicon_name)
        } else {
            // The deviceIconName property and this argument are the same value here, so the
            // network calls always send the name checked above.
            fetchAylaDatumTask(deviceIconName)
        }
        return newData!!
    }

    // Updates the existing "DeviceIcon" datum, or creates it when fetching it fails.
    private fun fetchAylaDatumTask(deviceIconName: String) {
        Log.e("scanForDevices ", "deviceIconDSN " + DeviceHomeActivity._registeredDevice?.dsn)
        Log.e("scanForDevices ", "deviceIconDSN " + DeviceHomeActivity._registeredDevice?.productName)

        // If no registered device exists, no callback fires and the returned LiveData stays unset.
        DeviceHomeActivity._registeredDevice
            ?.fetchAylaDatum("DeviceIcon", Response.Listener { datum ->

                updateAylaDatumTask(deviceIconName)

            }, object : ErrorListener {
                override fun onErrorResponse(error: AylaError?) {
                    // Create reports plain "error" on failure, unlike the "error2 " prefix from
                    // update, so an observer can tell which step failed.
                    DeviceHomeActivity._registeredDevice?.createDatum(
                        "DeviceIcon",
                        deviceIconName,
                        Response.Listener { datum ->
                            newData?.value = "Success"

                        },
                        object : ErrorListener {
                            override fun onErrorResponse(error: AylaError?) {
                                newData?.value = "error"
                            }
                        })


                }
            })
    }

    /**
     * Runs only after the fetch succeeds, so the datum already exists and its value is overwritten
     * with the new name.
     */
    private fun updateAylaDatumTask(deviceIconName: String) {
        Log.e("scanForDevices ", "deviceIconName2 $deviceIconName")

        DeviceHomeActivity._registeredDevice
            ?.updateDatum("DeviceIcon", deviceIconName, Response.Listener { datum ->
                newData?.value = "Success"

            }, object : ErrorListener {
                override fun onErrorResponse(error: AylaError?) {
                    // The error is joined through its toString, e.g. "error2 " followed by the
                    // AylaError's text.
                    newData?.value = "error2 " + error;
                }
            })
    }

}
