/*
 * Reads the current ramp-down and ramp-up property values from the device held in
 * DeviceControlActivity and publishes them as a map through a LiveData created on each submitTask
 * call. The read is synchronous, so the LiveData already holds the map when submitTask returns.
 */
package com.welvibex.wiser.ui.devicemanagement.ramp

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaProperty
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import java.util.HashMap

private const val TAG = "FetchRampModel"

data class FetchRampModel(
    var rampUp: String,
    var rampDown: String,
    val activity: Activity) {

    private var newData: MutableLiveData<HashMap<String, String>>? = null
    private var rampProperty: AylaProperty<*>? = null

    fun submitTask(context: Activity): MutableLiveData<HashMap<String, String>> {
        newData = MutableLiveData()
        fetchRamp()
        return newData as MutableLiveData<HashMap<String, String>>
    }

    private fun fetchRamp() {
        rampProperty = DeviceControlActivity.aylaDevice?.getProperty("RampDown")
        val response: HashMap<String, String> = HashMap()
        // When the device or the RampDown property is missing, this stores the text "null" and no
        // ramp keys are added.
        response["isProperty"] = rampProperty?.type.toString()
        if (rampProperty?.type != null){
            response["RampDown"] = rampProperty?.value.toString()
            rampDown = rampProperty?.value.toString()

            rampProperty = DeviceControlActivity.aylaDevice?.getProperty("RampUp")
            response["RampUp"] = rampProperty?.value.toString()

        }
        newData?.value = response
    }
}
