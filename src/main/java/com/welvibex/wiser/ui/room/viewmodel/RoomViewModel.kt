/*
 * Keeps two LiveData handles produced by a lazily created RoomModel: one carries a RoomListAdapter
 * and the other an Int count. The getters return null until init or initDeviceList has run. Each
 * call replaces the stored LiveData, so observers must fetch it again afterwards.
 */
package com.welvibex.wiser.ui.room.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.welvibex.wiser.ui.room.model.RoomModel
import com.welvibex.wiser.ui.room.view.RoomListAdapter

class RoomViewModel : ViewModel() {
    private var roomModel: RoomModel?= null
    private var mutableLiveData: MutableLiveData<RoomListAdapter>? = null
    private var mutableDeviceSize: MutableLiveData<Int>? = null


    fun getRoomTask(): MutableLiveData<RoomListAdapter>? {
        return mutableLiveData
    }
     /**
      * Returns the Int LiveData that initDeviceList stores.
      */
     fun getDeviceList(): MutableLiveData<Int>? {
        return mutableDeviceSize
    }

    fun init(context: FragmentActivity?,adapters: RoomListAdapter) {
        // The RoomModel is built with the first activity passed in and then reused by both init
        // methods.
        if (this.roomModel == null) {
            this.roomModel = RoomModel(context)
        }
        mutableLiveData = roomModel?.submitTask(context,adapters)
    }

    fun initDeviceList(activity: FragmentActivity?) {
        if (this.roomModel == null) {
            this.roomModel = RoomModel(activity)
        }
        mutableDeviceSize = roomModel?.submitDeviceListTask(activity)
    }

    override fun onCleared() {
        super.onCleared()
    }
}
