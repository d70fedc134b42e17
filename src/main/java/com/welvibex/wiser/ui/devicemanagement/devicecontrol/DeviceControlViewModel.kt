/*
 * Keeps one DeviceControlModel, built on the first init call and reused afterwards, and forwards
 * room, property and brightness updates to it. Each init overload stores the LiveData that the
 * model returns. getRoomTask hands back whichever LiveData the latest init produced, so init must
 * run before observing.
 */
package com.welvibex.wiser.ui.devicemanagement.devicecontrol

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaProperty

/**
 * ViewModel to update device properties
 */
class DeviceControlViewModel : ViewModel() {
    /**
     * Null until an init runs. Each init replaces it, so observers of an earlier value do not see
     * later results.
     */
    private var mutableLiveData: MutableLiveData<String>? = null

    private var deviceControlModel: DeviceControlModel? = null

    //room update
    fun init(activity: Activity, roomName: String?, aylaDevice: AylaDevice?) {
        // Only the first activity passed builds the model; later calls reuse that model even with
        // a different activity.
        if (deviceControlModel == null) {
            deviceControlModel =
                DeviceControlModel(activity)
        }
        mutableLiveData = deviceControlModel?.fetchRoomTask(activity, roomName, aylaDevice)
    }

    //device control
    fun init(
        activity: Activity,
        aylaProperty: AylaProperty<*>,
        aylaDevice: AylaDevice?
    ) {
        if (deviceControlModel == null) {
            deviceControlModel =
                DeviceControlModel(activity)
        }
        mutableLiveData = deviceControlModel?.updatepropertyTask(activity, aylaProperty, aylaDevice)
    }

    //brightness update
    fun init(
        activity: Activity,
        aylaProperty: AylaProperty<*>?,
        aylaDevice: AylaDevice?,
        level: Int?
    ) {
        if (deviceControlModel == null) {
            deviceControlModel =
                DeviceControlModel(activity)
        }
        mutableLiveData = deviceControlModel?.updatebrightnessTask(
            activity,
            aylaProperty,
            aylaDevice,
            level
        )
    }

    fun getRoomTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }
}
