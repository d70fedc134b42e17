/*
 * Holds one CreateScheduleModel for the life of the view model and copies each init call's
 * arguments into it. It then exposes whatever LiveData the model's submitTask returns.
 */
package com.welvibex.wiser.ui.schedule.modifyschedule

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaSchedule
import java.util.ArrayList

private const val TAG = "CreateScheduleViewModel"

class CreateScheduleViewModel : ViewModel() {

    private var aylaScheduleLiveData: MutableLiveData<String>? = null
    private  var createScheduleModel: CreateScheduleModel? = null

    val scheduleTask: MutableLiveData<String>?
        get() = aylaScheduleLiveData

    fun init(activity: Activity, scheduleName: String, startEachTime: String, endEachTime: String, device: AylaDevice, aylaSchedule: AylaSchedule, daysList: ArrayList<Int>?, stateonoff: String, levelBrightness: String) {
        if (createScheduleModel == null) {
            Log.d("CreateScheduleViewModel", "init: null ")
            // Constructor values are overwritten just below anyway, so a reused model always
            // carries the newest arguments.
            createScheduleModel = CreateScheduleModel(scheduleName, startEachTime, endEachTime, device, aylaSchedule, daysList, stateonoff)

        }

        // levelBrightness is not stored on the model. It goes only to submitTask.
        createScheduleModel?.scheduleName=scheduleName
        createScheduleModel?.startEachTime=startEachTime
        createScheduleModel?.endEachTime=endEachTime
        createScheduleModel?.device=device
        createScheduleModel?.aylaSchedule=aylaSchedule
        createScheduleModel?.daysList=daysList
        createScheduleModel?.stateonoff=stateonoff

        // Replaces the exposed LiveData on every call, so observers should read scheduleTask again
        // after each init.
        aylaScheduleLiveData = createScheduleModel?.submitTask(activity, levelBrightness=levelBrightness)
    }

    override fun onCleared() {
        super.onCleared()

    }
}
