/*
 * Writes a new ramp-up or ramp-down time to the device's RampUp or RampDown property and reports
 * the outcome through a LiveData. submitTask creates that LiveData, starts an asynchronous
 * datapoint write and returns the LiveData at once. The write's callbacks later set it to the
 * property's value on success, or to the text "timeoutorinternetnotavail" when the error is a
 * command timeout or a host that cannot be resolved.
 */
package com.welvibex.wiser.ui.devicemanagement.ramp

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaProperty
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.util.CommonFunc

private const val TAG = "SaveRampModel"

data class SaveRampModel(
    val activity: Activity,
    var aylaDevice: AylaDevice?) {

    private var newData: MutableLiveData<String>? = null
    private var property: AylaProperty<*>? = null

    fun submitTask(context: Activity,totalSecond: String,state: String): MutableLiveData<String> {
        // Callbacks write to whatever newData holds when they run, so a newer submitTask call also
        // receives the results of earlier writes that are still pending.
        newData = MutableLiveData()
        // Any state other than "up" writes ramp down, and a null aylaDevice throws here.
        if (state == "up"){
            updatePropertyRampUp(context, aylaDevice!!,totalSecond)
        } else {
            updatePropertyRampDown(context, aylaDevice!!,totalSecond)
        }
        return newData as MutableLiveData<String>
    }

    private fun updatePropertyRampDown(activity: Activity, aylaDevice: AylaDevice, totalSecond: String) {
        property = aylaDevice?.getProperty("RampDown")

        property?.createDatapoint(totalSecond, null, Response.Listener<Any> { _ ->
            if (newData != null) {
                // After the write succeeds, the value is read back from the property as a string,
                // or null if the property has no value.
                newData!!.value = property?.value?.toString()
            }
            Log.d(TAG, "updatePropertyRampDown: save data : " + property?.value.toString())
        }, ErrorListener { error: AylaError ->
            if (error.toString().contains("Timed out waiting for command")
                || error.toString().contains("No address associated with hostname")) {
                // RampUpDown treats this text as the failure signal and stops its chain of saves.
                newData?.value = "timeoutorinternetnotavail"
            }else if (error.localizedMessage.equals("Request timed out")){
                // This case only shows a popup, so the LiveData gets no value and an observer
                // keeps waiting; all other errors are only logged.
                CommonFunc.errorpopup(activity,"",activity.resources.getString(R.string.request_timeout))
            }
            Log.e("DeviceControlModel ", "error " + error.toString())
        })
    }

    private fun updatePropertyRampUp(activity: Activity, aylaDevice: AylaDevice, totalSecond: String) {
        property = aylaDevice?.getProperty("RampUp")

        property?.createDatapoint(totalSecond, null, Response.Listener<Any> { _ ->
            if (newData != null) {
                newData!!.value = property?.value?.toString()
            }
            Log.d(TAG, "updatePropertyRampUp: save data : " + property?.value.toString())
        }, ErrorListener { error: AylaError ->
            if (error.toString().contains("Timed out waiting for command")
                || error.toString().contains("No address associated with hostname")) {
                newData?.value = "timeoutorinternetnotavail"
            }else if (error.localizedMessage.equals("Request timed out")){
                CommonFunc.errorpopup(activity,"",activity.resources.getString(R.string.request_timeout))
            }
            Log.e("DeviceControlModel ", "error " + error.toString())
        })
    }
}
