/*
 * Fetches the schedules of the device held by DeviceControlActivity and hands them to the caller
 * through a LiveData. submitTask makes a new holder, starts the fetch and returns at once, so
 * observers get a value only when a callback fires. A success posts the schedule array. Failures
 * that pass the first check end by posting null, after a logout, timeout or network popup on the
 * stored activity where the error calls for one.
 */
package com.welvibex.wiser.ui.schedule.manageschedule

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaSchedule
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.util.CommonFunc
import java.security.AccessController
import org.json.JSONObject

private const val TAG = "ManageScheduleModel"

data class ManageScheduleModel(var roomName:String, var activity: Activity) {
    /**
     * Replaced on each submitTask call. The callbacks read this field when they fire, so a late
     * reply to an older fetch lands in the newest holder.
     */
    private  var newData: MutableLiveData<Array<AylaSchedule>>? = null



    fun submitTask(context: Activity):  MutableLiveData<Array<AylaSchedule>> {
        newData = MutableLiveData<Array<AylaSchedule>>()
        fetchAllrooms()
        return newData!!
    }


    /**
     * If DeviceControlActivity.aylaDevice is null, no request is made and the holder returned by
     * submitTask never gets a value.
     */
    private fun fetchAllrooms() {
        DeviceControlActivity.aylaDevice?.fetchSchedules(
            object :
                Response.Listener<Array<AylaSchedule>> {
                override fun onResponse(value: Array<AylaSchedule>?)
                {
                    newData?.value = value
                }
            },
            object : ErrorListener {
                override fun onErrorResponse(value: AylaError?) {
                    // When this holds, the method returns before any popup and before null is
                    // posted.
                    if (AccessController.getContext() == null) {
                        return
                    }
                    if (value is AuthError) {
                        try {
                            val s = value.detailMessage.toString()
                            // Expects detailMessage to be JSON with an "error" object. A parse
                            // failure lands in the empty catch below and then falls through to
                            // posting null.
                            val jsonObject = JSONObject(s).getJSONObject("error")
                            // An expired or rejected session logs the user out
                            if (JSONObject(jsonObject.toString()).getString("code").toString() == "401") {
                                Log.d("ManageScheduleModel", "fetchAllrooms code : " + JSONObject(jsonObject.toString()).getString("code"))
                                CommonFunc.logout(activity, activity.getString(R.string.authorization_fail))
                            } else if (value.localizedMessage == "Request timed out") {
                                CommonFunc.errorpopup(activity, "", activity.resources.getString(R.string.request_timeout))
                            } else {
                                newData?.value = null
                            }
                        } catch (e: Exception) {
                        }
                    } else if ((value !is ServerError || value.serverResponseCode != 422) && value.toString().contains("No address associated with hostname")) {
                        CommonFunc.errorpopup(activity, "", activity.resources.getString(R.string.Internet_issue_msg))
                    }
                    // Runs after every branch above, so observers also get null after a logout or
                    // a popup.
                    newData?.value = null
                    Log.d("ManageScheduleModel", "fetchAllrooms: ")
                }
            })
    }

    }
