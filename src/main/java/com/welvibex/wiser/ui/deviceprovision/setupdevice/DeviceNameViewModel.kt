/*
 * Holds the device-name screen's datum LiveData. init keeps one DeviceNameModel for the
 * ViewModel's lifetime, sets its roomName and starts a new fetch that replaces aylaDatumTask.
 * aylaDatumTask stays null until init runs.
 */
package com.welvibex.wiser.ui.deviceprovision.setupdevice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.aylanetworks.aylasdk.AylaDatum

class DeviceNameViewModel : ViewModel() {
    private var aylaDatumLiveData: MutableLiveData<Array<AylaDatum>>? = null
    private var deviceNameModel: DeviceNameModel? = null

    fun init(roomname: String, deviceNameFragment: DeviceNameFragment) {
        if (deviceNameModel  == null)
        {
            deviceNameModel = DeviceNameModel("")
        }
        deviceNameModel?.roomName = roomname
        aylaDatumLiveData = deviceNameModel?.submitTask(deviceNameFragment)
    }

    val aylaDatumTask: MutableLiveData<Array<AylaDatum>>?
        get() = aylaDatumLiveData

    override fun onCleared() {
        super.onCleared()
    }
}
