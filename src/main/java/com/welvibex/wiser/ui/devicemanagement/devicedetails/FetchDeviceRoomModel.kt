/*
 * Loads the user's room datums and hands them to the caller through a LiveData. When the device
 * reports no connection, or a fetch fails with anything but an auth error, the rooms come from a
 * JSON copy kept in the session cache. A successful fetch stores a fresh copy before publishing
 * it. Both paths set the shared isRoomOrderAvail flags on both adapters when a "RoomOrder" datum
 * is present, and this file only ever sets them to true. submitTask must run first, since newData
 * stays null until then and results sent earlier are dropped.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaCache
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.google.gson.Gson
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.setuproom.SingleAdapter
import com.welvibex.wiser.util.CommonFunc
import org.json.JSONObject
import java.security.AccessController

private const val TAG = "FetchDeviceRoomModel"

data class FetchDeviceRoomModel(
    var roomName: String,
    var activity: Activity,

    ) {

    /**
     * Each submitTask call replaces this, and callbacks read it when they run, so a fetch still in
     * flight publishes to the newest LiveData.
     */
    private var newData: MutableLiveData<Array<AylaDatum>>? = null

    fun submitTask(context: Activity): MutableLiveData<Array<AylaDatum>> {
        // Observers of a LiveData returned by an earlier call receive nothing more.
        newData = MutableLiveData()

        fetchAllrooms()

        // On the offline path the value is already set by the time this returns, because the cache
        // is read synchronously.
        return newData as MutableLiveData<Array<AylaDatum>>
    }

    private fun fetchAllrooms() {
        if (!CommonFunc.internetIsConnected(activity)) {

            restoreroomfromCache()
        } else {
            val datumListener: Response.Listener<Array<AylaDatum>> =
                Response.Listener { response ->
                    saveRoomCache(response)

                    newData?.setValue(response);
                    for (datum in response) {
                        // A null datum or null key compares as false here, so it is skipped.
                        if (datum?.key.equals("RoomOrder")) {
                            SingleAdapter.isRoomOrderAvail = true
                            DeviceRoomAdapter.isRoomOrderAvail = true

                        }

                    }
                }

            val errorListener: ErrorListener = object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {

                    // A DNS failure is treated as having no internet, and so is any other
                    // failure but an auth error: the cached rooms are published instead.
                    if (error !is AuthError) {

                        //for not available internet
                        restoreroomfromCache()
                    }
                    if (AccessController.getContext() == null) {
                        return
                    }

                    if (error is AuthError) {
                        // A 401 code in the error body logs the user out
                        try {
                            // Expects a body shaped like {"error":{"code":"401"}}. A message that
                            // is not JSON, or has no such fields, throws, and the catch publishes
                            // nothing.
                            val json = error.detailMessage.toString()
                            val errorObject = JSONObject(json).getJSONObject("error")
                            if (JSONObject(errorObject.toString()).getString("code")
                                    .toString() == "401"
                            ) {
                                Log.d(
                                    "FetchDeviceRoomModel",
                                    "fetchAllrooms code : " + JSONObject(errorObject.toString()).getString(
                                        "code"
                                    )
                                )

                                val message = activity.getString(R.string.authorization_fail)
                                CommonFunc.logout(activity, message)

                            } else {
                                if (error.localizedMessage == "Request timed out"
                                ) {
                                    CommonFunc.errorpopup(
                                        activity,
                                        "",
                                        activity.resources.getString(R.string.request_timeout)
                                    )
                                } else {
                                    // Other auth errors publish null, so observers must handle a
                                    // null array as well as an empty one.
                                    newData?.setValue(null);
                                }
                            }
                        } catch (e: Exception) {

                        }

                    } else if (error is ServerError) {

                        val status = error.serverResponseCode
                    }
                }
            }

            // The cache below uses the same session name, so the stored copy belongs to this
            // session's fetches.
            AylaNetworks.sharedInstance().getSessionManager("WiserSession")
                .fetchAylaDatums(datumListener, errorListener)

        }
    }


    // Save room fetch response
    private fun saveRoomCache(response: Array<AylaDatum>?) {
        // Errors in serialising or saving are swallowed, so the caller still publishes the
        // response.
        try {
            val gson = Gson()
            val json: String = gson.toJson(response)
            val cache = AylaCache(AylaNetworks.sharedInstance().getSessionManager("WiserSession"))
            cache.save(CommonFunc.ROOM_USER_METADATA, json)

        } catch (e: Exception) {

        }
    }

    /**
     * Gson returns null when nothing has been cached; that is published as no rooms.
     */
    private fun restoreroomfromCache() {
        val gson = Gson()
        val cache = AylaCache(AylaNetworks.sharedInstance().getSessionManager("WiserSession"))
        // Reads the JSON shape that saveRoomCache writes, an array of AylaDatum.
        val response =
            gson.fromJson(
                cache.getData(CommonFunc.ROOM_USER_METADATA),
                Array<AylaDatum>::class.java
            ) ?: arrayOf()

        // Publishing an empty array means observers get a value offline even before any rooms were
        // cached.
        newData?.setValue(response);
        for (datum in response) {
            if (datum.key.equals("RoomOrder")) {
                SingleAdapter.isRoomOrderAvail = true
                DeviceRoomAdapter.isRoomOrderAvail = true

            }

        }
    }

}
