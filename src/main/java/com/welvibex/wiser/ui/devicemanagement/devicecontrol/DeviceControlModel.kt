/*
 * Runs the cloud reads and writes behind the device control screen for one Ayla device: finding
 * its room, toggling its switch, setting its level and keeping a timer property refreshed. Each
 * public method ending in Task creates a new MutableLiveData, stores it in a field, starts the
 * request and returns the LiveData at once. The SDK callbacks later set values on whatever that
 * field holds. Room lookup uses the session's datums when online and the cached copy under
 * ROOM_USER_METADATA otherwise. clintTimerUpdate reschedules itself on a Handler while the control
 * screen is the current activity.
 */
package com.welvibex.wiser.ui.devicemanagement.devicecontrol

import android.app.Activity
import android.os.Handler
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaCache
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaProperty
import com.aylanetworks.aylasdk.AylaSessionManager
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.google.gson.Gson
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.util.CommonFunc
import java.security.AccessController
import org.json.JSONObject

/**
 * Private to this file, so it does not clash with the TAG in DeviceControlActivity.kt.
 */
private const val TAG = "DeviceControlModel"

/**
 * The methods use the activity passed to each call, which shadows this constructor property.
 */
data class DeviceControlModel(var activity: Activity) {
    private var newData: MutableLiveData<String>? = null
    private var property: AylaProperty<*>? = null
    private var aylaPropertyData: MutableLiveData<String>? = null
    private var aylaBrightnessData: MutableLiveData<String>? = null
    private var levelProperty: AylaProperty<*>? = null
    /**
     * Looked up by name when the model is built; a null from the SDK would throw here, since the
     * type is declared non-null.
     */
    val sessionManager: AylaSessionManager = AylaNetworks.sharedInstance()
        .getSessionManager("WiserSession")
    private var aylaClintTimerProperty: AylaProperty<*>? = null

    /**
     * Returns the new LiveData before any result exists; a room name, "Others", an error text or
     * null arrives later. With a null device nothing is posted and no timer chain starts.
     */
    fun fetchRoomTask(
        activity: Activity,
        roomName: String?,
        aylaDevice: AylaDevice?
    ): MutableLiveData<String> {
        // Callbacks post through this field, so a second call before the first finishes sends the
        // first request's results to the newer LiveData.
        newData = MutableLiveData<String>()
        if (aylaDevice != null) {
            fetchAllrooms(activity, roomName, aylaDevice)
            clintTimerUpdate(aylaDevice, 60)
        }
        return newData!!
    }

    private fun fetchAllrooms(activity: Activity, roomName: String?, aylaDevice: AylaDevice) {
        if (CommonFunc.internetIsConnected(activity)) {
            sessionManager.fetchAylaDatums(object : Response.Listener<Array<AylaDatum?>?> {
                override fun onResponse(response: Array<AylaDatum?>?) {
                    // An empty room name first posts "Others" as a default that a matching datum
                    // below replaces; a null name is not equal to "" and gets no default.
                    if (roomName.equals("")) {
                        newData?.value = "Others"
                    }
                    for (datum: AylaDatum? in response!!) {
                        if (datum?.value != null) {
                            // A datum belongs to this device when its value text contains the DSN,
                            // case-sensitively, and its key is posted as the room. With several
                            // matches each one is posted in turn and the last one wins. For
                            // example, with datums Kitchen and Hall where only Hall holds the DSN,
                            // "Hall" is posted.
                            if (datum.value?.toString()!!.contains(aylaDevice.dsn.toString(), false)) {
                                newData?.value = datum.key;
                            }
                        }
                    }
                    Log.d("DeviceControlModel"
                        , "fetchAllrooms:  sucess : " + newData?.value
                    )
                }
            }, object : ErrorListener {
                override fun onErrorResponse(error: AylaError?) {
                    if (AccessController.getContext() == null) {
                        return
                    }
                    Log.e(
                        "DeviceControlModel",
                        "fetchAllrooms: error"
                    )
                    // A DNS failure posts the error text itself for observers to detect.
                    if (error.toString().contains("No address associated with hostname", ignoreCase = false)) {
                        newData?.value = error.toString()
                    }
                    if (error is AuthError) {
                        try {
                            // The auth error detail is parsed as JSON holding an error object
                            // whose code field decides the action; a code of "401" calls
                            // CommonFunc.logout with the authorization failure message.
                            val responseBody: String = error.detailMessage.toString()
                            val errorJSONObject: JSONObject =
                                JSONObject(responseBody).getJSONObject("error")
                            if (JSONObject(errorJSONObject.toString()).getString("code")
                                    .toString() == "401"
                            ) {
                                Log.d("DeviceControlModel",
                                    "fetchAllrooms code : " + JSONObject(
                                        errorJSONObject.toString()
                                    ).getString(
                                        "code"
                                    )
                                )
                                CommonFunc.logout(
                                    activity, activity.getString(R.string.authorization_fail)
                                )
                            } else if (error.localizedMessage.equals("Request timed out")) {
                                CommonFunc.errorpopup(
                                    activity, "",
                                    activity.resources.getString(R.string.request_timeout)
                                )
                            } else {
                                newData?.value = null
                            }
                        } catch (e: Exception) {
                        }
                    } else if (error is ServerError) {
                        val responseBody: Int? = error.serverResponseCode
                    }
                    // Every error path reaches this line, so null is the last value posted on any
                    // error, after any DNS text set above.
                    newData?.value = null;
                }
            })
        } else {
            // Offline lookup applies the same rules as the online one: "Others" for an empty name,
            // then the last datum whose value contains the DSN.
            val gson = Gson()
            val cache = AylaCache(
                AylaNetworks.sharedInstance().getSessionManager("WiserSession")
            )
            // Offline path reads the room metadata cached under ROOM_USER_METADATA; no cached data
            // reads as no rooms, bad JSON is not caught here.
            val str: String? = cache.getData(CommonFunc.ROOM_USER_METADATA)
            val response: Array<AylaDatum> =
                gson.fromJson(str, Array<AylaDatum>::class.java) ?: arrayOf()
            if (roomName.equals("")) {
                newData?.value = "Others"
            }
            for (datum: AylaDatum? in response) {
                if (datum?.value != null) {
                    if (datum.value?.toString()!!.contains(aylaDevice.dsn.toString(), false)) {
                        newData?.value = datum.key;
                    }
                }
            }
        }
    }

    fun updatepropertyTask(
        activity: Activity,
        aylaProperty: AylaProperty<*>,
        aylaDevice: AylaDevice?
    ): MutableLiveData<String> {
        aylaPropertyData = MutableLiveData<String>()
        if (aylaDevice != null) {
            updateproperty(activity, aylaProperty, aylaDevice)
        }
        return aylaPropertyData!!
    }

    private fun updateproperty(
        activity: Activity,
        aylaProperty: AylaProperty<*>?,
        aylaDevice: AylaDevice
    ) {
        // The new value flips the passed property's value: 0 becomes 1 and any non-zero Int
        // becomes 0. A null or non-Int value makes the cast throw, leaving 0, so 1 is sent.
        var value: Int? = 0
        try {
            value = aylaProperty?.value as Int

        } catch (e: Exception) {
        }
        // The write goes to the device's own switch property, looked up here, not to the property
        // passed in; if the device has none, nothing is posted.
        property = aylaDevice.getProperty(DeviceControlActivity.PROP_SWITCH)
        if (property != null) {
            (property)?.createDatapoint(
                if (value == 0) 1 else 0,
                null,
                object : Response.Listener<Any?> {
                    override fun onResponse(response: Any?) {
                        // Posts the switch property's value after the write, as text.
                        aylaPropertyData?.value = property?.value?.toString();
                        Log.e(
                            "Datapoint ", "switchProperty " + aylaProperty?.value
                        )
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(error: AylaError) {
                        // Command timeouts and DNS failures post the fixed text
                        // timeoutorinternetnotavail so the screen can tell them apart from other
                        // errors.
                        if (error.toString().contains("Timed out waiting for command")||error.toString().contains(
                                "No address associated with hostname"
                            )
                        ) {
                            aylaPropertyData?.value = "timeoutorinternetnotavail"
                        }else {
                            if(error.localizedMessage.equals("Request timed out")) {
                                CommonFunc.errorpopup(
                                    activity, "",
                                    activity.resources.getString(R.string.request_timeout)
                                )
                            }
                            // The unchanged value, so the screen shows the state the device holds.
                            aylaPropertyData?.value = property?.value?.toString()
                        }
                        Log.e(
                            "DeviceControlModel ", "error " + error.toString()
                        )
                    }
                })
        }
    }

    /**
     * Same pattern as updatepropertyTask: a fresh LiveData, filled later with the Level property's
     * value after the write or on error.
     */
    fun updatebrightnessTask(
        activity: Activity,
        aylaProperty: AylaProperty<*>?,
        aylaDevice: AylaDevice?,
        level: Int?
    ): MutableLiveData<String> {
        aylaBrightnessData = MutableLiveData<String>()
        if (aylaDevice != null) {
            updatebrightness(activity, aylaProperty, aylaDevice, level)
        }
        return aylaBrightnessData!!
    }

    private fun updatebrightness(
        activity: Activity,
        aylaProperty: AylaProperty<*>?,
        aylaDevice: AylaDevice,
        level: Int?
    ) {
        // If the device has no Level property, no write is made and the LiveData never gets a
        // value.
        levelProperty = aylaDevice.getProperty("Level")
        if (levelProperty != null) {
            (levelProperty)?.createDatapoint(
                level,
                null,
                object : Response.Listener<Any?> {
                    override fun onResponse(response: Any?) {
                        aylaBrightnessData?.value = levelProperty?.value?.toString();
                        Log.e(
                            "Datapoint ", "levelProperty " + levelProperty?.value
                        )
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(error: AylaError) {
                        // The unchanged level, which observers compare with the requested one.
                        aylaBrightnessData?.value = levelProperty?.value?.toString()
                    }
                })
        }
    }

    /**
     * Writes level to the device's timer property through createDatapointCloud, then schedules
     * itself again 45 seconds later while HomeScreenActivity reports DeviceControlActivity as
     * current. This forms a chain that ends only when another screen is current, and each outside
     * call starts its own chain.
     */
    fun clintTimerUpdate(aylaDevice: AylaDevice, level: Int?) {
        aylaClintTimerProperty = aylaDevice.getProperty(DeviceControlActivity.CLINT_TIMER)
        if (aylaClintTimerProperty != null) {
            (aylaClintTimerProperty)?.createDatapointCloud(
                level,
                null,
                object : Response.Listener<Any?> {
                    override fun onResponse(response: Any?) {
                        Log.d("DeviceControlModel",
                            "clintTimerUpdate updated "
                        )
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(error: AylaError) {
                        Log.e(
                            "DeviceControlModel",
                            "clintTimerUpdate  : error"
                        )
                    }
                })
        }
        // Keep refreshing the timer while the device control screen is shown
        Handler().postDelayed({
                // The check runs when the delay ends, so returning to the control screen within 45
                // seconds keeps the old chain alive alongside any new one.
                if(HomeScreenActivity.currentActivityName == "DeviceControlActivity") {
                   clintTimerUpdate(aylaDevice,level)
                }
        }, 45000L)
    }

}
