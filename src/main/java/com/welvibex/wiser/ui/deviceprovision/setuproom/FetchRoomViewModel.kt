/*
 * Keeps one FetchRoomModel for the life of this ViewModel and the LiveData returned by its most
 * recent fetch. init must run before getAylaDatumTask, which returns null until then. Each init
 * call starts a new cloud fetch and replaces the stored LiveData.
 */
package com.welvibex.wiser.ui.deviceprovision.setuproom

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.aylanetworks.aylasdk.AylaDatum

class FetchRoomViewModel : ViewModel() {
   private var fetchRoomModel: FetchRoomModel? = null
    private var aylaDatumLiveData: MutableLiveData<Array<AylaDatum>>? =null

  //initialise the model and start fetching the rooms
    fun init(roomname: String,roomNameFragment: RoomNameFragment) {
        if (fetchRoomModel == null){
            fetchRoomModel = FetchRoomModel("")
        }
        fetchRoomModel?.roomName  = roomname
        aylaDatumLiveData = fetchRoomModel?.submitTask(roomNameFragment)
    }

    //get live data value
    fun getAylaDatumTask(): MutableLiveData<Array<AylaDatum>>? {
        return aylaDatumLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }

}
