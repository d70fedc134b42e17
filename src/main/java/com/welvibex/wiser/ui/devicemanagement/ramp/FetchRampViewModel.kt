/*
 * Keeps one FetchRampModel per ViewModel and, on each init, asks it for a fresh LiveData of ramp
 * values; aylaDatumTask returns only the LiveData from the latest init.
 */
package com.welvibex.wiser.ui.devicemanagement.ramp

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.HashMap

class FetchRampViewModel : ViewModel() {

    private var aylaDatumLiveData: MutableLiveData<HashMap<String, String>>? = null
    private var fetchRampModel: FetchRampModel? = null

    fun init(activity: Activity) {
        // Later init calls reuse the model built with the first activity.
        if (fetchRampModel == null)
            fetchRampModel = FetchRampModel("","", activity)
        aylaDatumLiveData = fetchRampModel?.submitTask(activity)
    }
    val aylaDatumTask: MutableLiveData<HashMap<String, String>>?
        get() = aylaDatumLiveData

    override fun onCleared() {
        super.onCleared()
    }
}
