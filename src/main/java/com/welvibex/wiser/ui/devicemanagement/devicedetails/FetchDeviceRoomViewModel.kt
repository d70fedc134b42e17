/*
 * Keeps one FetchDeviceRoomModel across init calls and exposes the LiveData from its latest fetch.
 * getAylaDatumTask returns null until init has run.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aylanetworks.aylasdk.AylaDatum

class FetchDeviceRoomViewModel : ViewModel() {
    private var aylaDatumLiveData: MutableLiveData<Array<AylaDatum>>? = null
    private var fetchRoomModel: FetchDeviceRoomModel? = null
    fun init(
        roomname: String,
        activity: Activity

    ) {
        if (fetchRoomModel == null) {
            // The empty room name is overwritten on the next line.
            fetchRoomModel = FetchDeviceRoomModel("", activity)
        }
        fetchRoomModel?.roomName = roomname
        // The model works with the Activity of the latest init, not one destroyed since.
        fetchRoomModel?.activity = activity

        // Each init starts a new fetch and a new LiveData, so observers must read getAylaDatumTask
        // again after init.
        aylaDatumLiveData = fetchRoomModel?.submitTask(activity)

    }

    fun getAylaDatumTask(): MutableLiveData<Array<AylaDatum>>? {
        return aylaDatumLiveData
    }

    override fun onCleared() {

        super.onCleared()
    }


}
