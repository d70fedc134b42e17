/*
 * Keeps one RoomNameModel for the life of this ViewModel. Every init overwrites its name, selected
 * datum and datum array before calling submitTask, so each submission uses the latest inputs.
 * getRoomNameTask returns the LiveData from the latest init, or null before the first.
 */
package com.welvibex.wiser.ui.deviceprovision.setuproom

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.aylanetworks.aylasdk.AylaDatum

class RoomNameViewModel : ViewModel() {
   private var roomNameModel: RoomNameModel? = null
    private var mutableLiveData: MutableLiveData<String>? = null
    fun init(roomname: String, aylaDatum: AylaDatum?,roomNameFragment: RoomNameFragment,arrayAylaDatum: Array<AylaDatum>) {
        if (roomNameModel == null){
            roomNameModel = RoomNameModel("",aylaDatum,arrayAylaDatum)
        }
        roomNameModel?.roomName = roomname
        roomNameModel?.aylaDatum = aylaDatum
        roomNameModel?.arrayAylaDatum = arrayAylaDatum


        mutableLiveData = roomNameModel?.submitTask(roomNameFragment)

    }

    fun getRoomNameTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }

}
