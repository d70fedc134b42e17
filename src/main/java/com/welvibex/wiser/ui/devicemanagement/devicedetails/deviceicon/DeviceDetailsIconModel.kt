/*
 * Stores a device's chosen icon name in its "DeviceIcon" datum and reports the outcome as a string
 * through a LiveData. An empty name publishes the default name resource at once and leaves the
 * device untouched. Otherwise the datum is fetched from DeviceControlActivity.aylaDevice. If the
 * fetch succeeds, the datum is updated. If it fails for any reason, a new datum is created. The
 * LiveData then holds "Success", "error", "error2 " followed by the error text, or the internet
 * message. When aylaDevice is null, no call is made and the LiveData stays empty.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity

data class DeviceDetailsIconModel(
    var deviceIconName: String,
    var deviceIcon: String

) {

    /**
     * Each submitTask call replaces this, and the device callbacks publish to whichever instance
     * is current when they fire.
     */
    internal var newData: MutableLiveData<String>? = null

    fun submitTask(context: Activity): MutableLiveData<String> {
        newData = MutableLiveData()
        if (deviceIconName.length == 0) {
            // For example, deviceIconName "" sets the deviceicon_name string before submitTask
            // returns.
            newData?.value = context.resources.getString(R.string.deviceicon_name)


        } else {

            fetchAylaDatumTask(context, deviceIconName)

        }
        return newData as MutableLiveData<String>
    }


    private fun fetchAylaDatumTask(context: Context, deviceIconName: String) {

        Log.e("scanForDevices ", "deviceIconDSN " + DeviceControlActivity.aylaDevice?.dsn)
        Log.e("scanForDevices ", "deviceIconDSN " + DeviceControlActivity.aylaDevice?.productName)

        // The fetched datum's content is ignored. A successful fetch only chooses update over
        // create.
        val datumListener: Response.Listener<AylaDatum> = Response.Listener { response ->
            updateAylaDatumTask(deviceIconName)

        }

        // No existing datum: create it instead
        val errorListener: ErrorListener = object : ErrorListener {
            override fun onErrorResponse(error: AylaError) {
                DeviceControlActivity.aylaDevice?.createDatum(
                    "DeviceIcon",
                    deviceIconName,
                    Response.Listener { response ->
                        newData?.setValue("Success")


                    },
                    object : ErrorListener {
                        override fun onErrorResponse(error: AylaError) {

                            Log.e("fetchAylaDatumTask ", "error " + error.toString())

                            // A DNS failure is recognised by this text in the error, and it maps
                            // to the internet message instead of "error".
                            if (error.toString()
                                    .contains("No address associated with hostname")
                            ) {
                                newData?.setValue(context.resources.getString(R.string.Internet_issue_msg))

                            } else {
                                newData?.setValue("error")

                            }

                        }

                    })
            }
        }
        DeviceControlActivity.aylaDevice?.fetchAylaDatum(
            "DeviceIcon",
            datumListener,
            errorListener
        )

    }

    private fun updateAylaDatumTask(deviceIconName: String) {
        Log.e("scanForDevices ", "deviceIconName2 " + deviceIconName)

        // Overwrites the existing datum's value with the new name.
        DeviceControlActivity.aylaDevice?.updateDatum(
            "DeviceIcon",
            deviceIconName,
            Response.Listener { response ->
                newData?.setValue("Success")

            },
            object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {

                    // The "error2 " prefix marks a failed update, apart from a failed create,
                    // which publishes plain "error".
                    newData?.setValue("error2 " + error.toString())


                }

            })
    }


}
