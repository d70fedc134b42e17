/*
 * Keeps one DeviceRoomNameModel across init calls and exposes the LiveData of its latest
 * submission.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aylanetworks.aylasdk.AylaDatum

class DeviceRoomNameViewModel : ViewModel() {


    private var roomNameModel: DeviceRoomNameModel? = null
    private var mutableLiveData: MutableLiveData<String>? = null

    /**
     * Null until init runs; each init replaces it, so observers must read it again after init.
     */
    val roomNameTask: MutableLiveData<String>?
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * The model is built once, then each call overwrites its three fields before submitting.
     */
    fun init(roomname: String, aylaDatum: AylaDatum?,
             activity: Activity, arrayAylaDatum: Array<AylaDatum>) {
        if(roomNameModel == null) {
            roomNameModel = DeviceRoomNameModel("",aylaDatum,arrayAylaDatum)
        }
        roomNameModel?.roomName = roomname
        roomNameModel?.aylaDatum = aylaDatum
        roomNameModel?.arrayAylaDatum = arrayAylaDatum
        mutableLiveData = roomNameModel?.submitTask(activity)
    }

}
