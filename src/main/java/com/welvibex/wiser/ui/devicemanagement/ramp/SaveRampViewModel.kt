/*
 * Keeps one SaveRampModel per ViewModel, built with the first activity and device passed to init,
 * and stores the LiveData of each new save request for getAylaDatumTask.
 */
package com.welvibex.wiser.ui.devicemanagement.ramp

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aylanetworks.aylasdk.AylaDevice

class SaveRampViewModel : ViewModel() {

    private var aylaDatumLiveData: MutableLiveData<String>? = null
    private var saveRampModel: SaveRampModel? = null

    fun init(activity: Activity, aylaDevice: AylaDevice?, state: String, totalSecond: String) {
        if (saveRampModel == null)
            saveRampModel = SaveRampModel(activity,aylaDevice)
        // submitTask takes the time before the state, the reverse of init's order.
        aylaDatumLiveData = saveRampModel?.submitTask(activity, totalSecond,state)
    }

    /**
     * Returns the LiveData from the latest init.
     */
    fun getAylaDatumTask(): MutableLiveData<String>? {
        return aylaDatumLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }
}
