package com.welvibex.wiser.ui.deviceprovision.setuproom

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError

import java.security.AccessController

@SuppressLint("StaticFieldLeak")
data class FetchRoomModel(var roomName: String) {
    private var newData: MutableLiveData<Array<AylaDatum>>? = null
    /**
     * Returns a fresh LiveData on every call; it is filled later from the fetch callback, so
     * observers see no value until the cloud answers, and null when the fetch fails.
     */
    fun submitTask(fragment: RoomNameFragment): MutableLiveData<Array<AylaDatum>> {
        newData = MutableLiveData()
        fetchAllrooms()  //fetch to available the room order key
        return newData!!
    }

    /**
     * To fetch the available datum information  from cloud
     */
    private fun fetchAllrooms() {
        // Fetches every datum of the session and publishes the whole array, then flags whether a
        // "RoomOrder" key exists so later room creation knows whether to update or create it.
        AylaNetworks.sharedInstance().getSessionManager("WiserSession").fetchAylaDatums({ result ->
            newData?.value = result
            for (element in result) {
                // Elements may be null, so the safe call keeps a null entry from throwing; the
                // flag is only ever set to true here, never reset.
                if (element?.getKey().equals("RoomOrder")) {
                    SingleAdapter.isRoomOrderAvail = true
                }
            }
        }, object : ErrorListener {
            override fun onErrorResponse(error: AylaError?) {
                // Returns early only when the access-control context is null; otherwise auth and
                // server errors get no handling of their own.
                if (AccessController.getContext() == null) {
                    return
                } else if (error is AuthError) {
                    // Session has been ended

                } else if (error is ServerError) {
                    // Error from cloud
                    when (error.serverResponseCode) {

                    }
                }
                // Observers take null as the failure, so the caller is not left waiting.
                newData?.value = null
            }
        })
    }
}
