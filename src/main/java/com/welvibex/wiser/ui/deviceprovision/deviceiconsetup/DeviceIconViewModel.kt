/*
 * Keeps one DeviceIconModel for the life of the ViewModel and exposes the LiveData from its latest
 * submission. getDeviceIconTask returns null until init has run, and each init call replaces the
 * LiveData that it returns.
 */
package com.welvibex.wiser.ui.deviceprovision.deviceiconsetup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DeviceIconViewModel : ViewModel() {


    private var deviceIconModel: DeviceIconModel? = null
    private var mutableLiveData: MutableLiveData<String>? = null

    fun init(deviceIconName: String, deviceIconFragment: SelectDeviceIconFragment) {

        if (deviceIconModel == null) {
            deviceIconModel = DeviceIconModel("", "");

        }
        deviceIconModel?.deviceIconName = deviceIconName
        // Observers of an earlier LiveData are not moved across, so callers should fetch the new
        // one after each init.
        mutableLiveData = deviceIconModel?.submitTask(deviceIconFragment)
    }

    fun getDeviceIconTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }
}
