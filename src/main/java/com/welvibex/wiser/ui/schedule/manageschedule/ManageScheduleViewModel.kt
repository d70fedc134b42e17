/*
 * Keeps one ManageScheduleModel across init calls and exposes the LiveData from its latest fetch.
 * Each init points the model at the given activity and starts a new fetch, so observers must read
 * aylaDatumTask again after every init.
 */
package com.welvibex.wiser.ui.schedule.manageschedule

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaSchedule

class ManageScheduleViewModel : ViewModel() {

    private var aylaDatumLiveData: MutableLiveData<Array<AylaSchedule>>? = null
    private  var manageScheduleModel: ManageScheduleModel? = null

    /**
     * Null until init has run once.
     */
    val aylaDatumTask: MutableLiveData<Array<AylaSchedule>>?
        get() = aylaDatumLiveData

    fun init(activity: Activity, aylaDevice: AylaDevice) {
        if (manageScheduleModel == null) {
            manageScheduleModel = ManageScheduleModel("", activity)
        }
        // The model answers through the current activity, not one an earlier init gave it.
        manageScheduleModel?.activity = activity
        aylaDatumLiveData = manageScheduleModel?.submitTask(activity)
    }

    override fun onCleared() {
        super.onCleared()
    }
}
