/*
 * Holds the LiveData that carries the troubleshooting JSON. init builds a TroubleShootModel with
 * the given context and keeps the LiveData returned by submitTask. Calling init again replaces
 * both.
 */
package com.welvibex.wiser.ui.deviceprovision.troubleshoot

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * troubleshootTask is null until init runs.
 */
class TroubleshootViewModel : ViewModel() {

    private var mutableLiveData: MutableLiveData<String>? = null
    private var troubleshootModel: TroubleShootModel? = null
    fun init(context: Context) {
        troubleshootModel = TroubleShootModel(context)
        mutableLiveData = troubleshootModel!!.submitTask()
    }

    /**
     * The getter returns the stored LiveData reference itself.
     */
    val troubleshootTask: MutableLiveData<String>?
        get() = mutableLiveData
}
