package com.welvibex.wiser.ui.schedule

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ScheduleListViewModel : ViewModel() {
    private var scheduleListModel: ScheduleListModel? = null
    private var mutableLiveData: MutableLiveData<ScheduleListAdapter>? = null
    fun init(context: FragmentActivity, adapters: ScheduleListAdapter) {
        // The model is kept across init calls, so its one-time error popup flag carries over
        // between fetches.
        if (scheduleListModel == null) {
            scheduleListModel = context.let { ScheduleListModel(it) }
        }
        // Its popups go to the current activity, not one an earlier init gave it.
        scheduleListModel?.activity = context
        // Each init replaces the LiveData; callers must fetch it again through getScheduleTask
        // after calling init.
        mutableLiveData = scheduleListModel?.fetchDeviceSchedule(context, adapters)
    }

    fun getScheduleTask(): MutableLiveData<ScheduleListAdapter>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }


}
