/*
 * Keeps one DeviceDetailsIconModel across init calls and exposes the LiveData from its latest
 * save. getDeviceIconTask returns null before init.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DeviceDetailsIconViewModel : ViewModel() {
    private var mutableLiveData: MutableLiveData<String>? = null
    private var deviceIconModel: DeviceDetailsIconModel? = null
    fun init(
        deviceIconName: String,
        activity: Activity

    ) {
        if (deviceIconModel == null) {
            deviceIconModel = DeviceDetailsIconModel("", "")
        }
        deviceIconModel?.deviceIconName = deviceIconName

        // Each init starts a new save and returns a new LiveData, which observers must fetch
        // again.
        mutableLiveData = deviceIconModel?.submitTask(activity)

    }

    fun getDeviceIconTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {

        super.onCleared()
    }


}
