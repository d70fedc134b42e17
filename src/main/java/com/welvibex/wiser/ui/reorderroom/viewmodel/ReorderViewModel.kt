/*
 * Holds the room-order LiveData for the reorder screen. init builds the ReorderModel only on the
 * first call, then always replaces mutableLiveData with that model's submitTask result. So
 * getRoomOrderTask returns null before init, and afterwards it returns the LiveData from the most
 * recent init.
 */
package com.welvibex.wiser.ui.reorderroom.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.welvibex.wiser.ui.reorderroom.model.ReorderModel

class ReorderViewModel : ViewModel() {

    private var mutableLiveData: MutableLiveData<java.util.ArrayList<String>>? = null
    private var reorderModel: ReorderModel? = null

    fun getRoomOrderTask(): MutableLiveData<java.util.ArrayList<String>>? {
        return mutableLiveData
    }

    /**
     * Initiates reorder model and triggers the room order task
     * @param context activity context
     */
    fun init(context: FragmentActivity?) {
        if (reorderModel == null) {
            reorderModel = ReorderModel(context)
        }

        mutableLiveData = reorderModel?.submitTask(context)
    }


    override fun onCleared() {
        super.onCleared()
    }
}
