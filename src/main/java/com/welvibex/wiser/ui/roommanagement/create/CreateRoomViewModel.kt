/*
 * ViewModel that keeps one CreateRoomModel across calls, updates its name and datum array on each
 * init, and exposes the LiveData from the latest submission through roomNameTask.
 */
package com.welvibex.wiser.ui.roommanagement.create

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.aylanetworks.aylasdk.AylaDatum

class CreateRoomViewModel : ViewModel() {

    private var createRoomModel: CreateRoomModel? = null
    private var mutableLiveData: MutableLiveData<String>? = null

    fun init(roomname: String, arrayAylaDatum: Array<AylaDatum>?, activity: Activity) {
        if (createRoomModel == null) {
            // The model is created only once, with an empty name that is replaced right after; a
            // null array throws here.
            createRoomModel = CreateRoomModel( "", arrayAylaDatum!!)

        }
        createRoomModel?.roomName = roomname

        createRoomModel?.let {
            it.arrayAylaDatum = arrayAylaDatum!!
        }

        // Each init call starts a new submission and replaces the LiveData, so observers must read
        // roomNameTask again after calling init.
        mutableLiveData = createRoomModel?.submitTask(activity)
    }

    val roomNameTask: MutableLiveData<String>?
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared()

    }
}
