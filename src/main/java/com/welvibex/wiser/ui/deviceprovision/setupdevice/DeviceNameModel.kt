/*
 * Fetches the session's Ayla datums for the device-name screen and reports through a
 * MutableLiveData. submitTask creates a fresh LiveData, starts fetchAllrooms for
 * DeviceControlActivity.aylaDevice and returns the LiveData at once, before any answer. The
 * success listener only logs. Every error ends with the value set to null; an AuthError whose
 * nested error code is "401" also logs the user out first.
 */
package com.welvibex.wiser.ui.deviceprovision.setupdevice

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.util.CommonFunc

import java.security.AccessController

import org.json.JSONObject

class DeviceNameModel(var roomName: String) {
    val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")

    /**
     * Read when the callbacks run, not when the request starts, so an older fetch that fails later
     * writes null into the LiveData of the newest submitTask call.
     */
    private var newData: MutableLiveData<Array<AylaDatum>>? = null

    fun submitTask(deviceNameFragment: DeviceNameFragment): MutableLiveData<Array<AylaDatum>> {
        newData = MutableLiveData()
        // The fragment's activity, attached to the app, so the error paths can read strings and
        // log out with it.
        val context = deviceNameFragment.requireActivity()
        // A null DeviceControlActivity.aylaDevice throws at the !! on the next line.
        val aylaDevice = DeviceControlActivity.aylaDevice
        fetchAllrooms(context, "",aylaDevice!!)

        return newData!!
    }

    private fun fetchAllrooms(activity: Context, roomName: String, aylaDevice: AylaDevice) {

            // Goes through the shared "WiserSession" session manager; the outcome arrives later on
            // one of the two listeners.
            sessionManager.fetchAylaDatums(Response.Listener<Array<AylaDatum>> { response ->
                Log.d("TAG", "fetchAllrooms:  sucess : " + newData?.value)

            }, ErrorListener { e ->
                if (AccessController.getContext() == null) {
                    return@ErrorListener
                }
                Log.e("TAG", "fetchAllrooms: error")
                if (e.toString().contains("No address associated with hostname")) {
                }

                if (e is AuthError) {
                    try {
                        // The AuthError's detail message is read as JSON with an "error" object
                        // holding a "code". Any parse failure lands in the empty catch and goes on
                        // to the null value below.
                        val obj = JSONObject(e.detailMessage).getJSONObject("error")
                        val errorsdkOBJ = JSONObject(obj.toString())
                        if (errorsdkOBJ.getString("code").toString().equals("401")) {
                            Log.d("TAG", "fetchAllrooms code : " + JSONObject(obj.toString()).getString("code"))
                            CommonFunc.logout(activity, activity.getString(R.string.authorization_fail))
                        } else {
                            // Only an exact "Request timed out" localized message shows the
                            // timeout popup.
                            if (e.getLocalizedMessage() == "Request timed out") {
                                CommonFunc.errorpopup(
                                    activity,
                                    "",
                                    activity.getResources().getString(R.string.request_timeout)
                                )
                            } else {
                                newData?.value = null
                            }
                        }
                    } catch (e1: Exception) {
                    }
                } else if (e is ServerError) {
                    val code = e.serverResponseCode
                }
                // Runs for every error, so observers get null even after a logout or a popup.
                newData?.value = null
            }
            )


    }
}
