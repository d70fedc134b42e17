package com.welvibex.wiser.ui.deviceprovision.troubleshoot

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * myHomeTask is null until init runs.
 */
class TroubleshootViewModel : ViewModel() {

    private var mutableLiveData: MutableLiveData<String>? = null
    private var tbTroubleshootModel: TroubleShootModel? = null
    /**
     * Each call replaces the model and its LiveData.
     */
    fun init(context: Context) {
        tbTroubleshootModel = TroubleShootModel(context)
        mutableLiveData = tbTroubleshootModel!!.submitTask()
    }

    val myHomeTask: MutableLiveData<String>?
        get() = mutableLiveData
}
