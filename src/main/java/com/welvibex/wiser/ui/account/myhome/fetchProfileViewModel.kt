/*
 * Keeps one fetchProfileModel and starts a new profile fetch on each init call, exposing the
 * latest LiveData of AylaUser, which carries null after a failed fetch. getprofileTask returns
 * null until init has run.
 */
package com.welvibex.wiser.ui.account.myhome

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aylanetworks.aylasdk.AylaUser

class fetchProfileViewModel : ViewModel() {
    private var mutableLiveData: MutableLiveData<AylaUser>? = null
    private var fetchProfileModel: fetchProfileModel? = null

    fun init(empty: String) {
        if (fetchProfileModel == null) {
            fetchProfileModel = fetchProfileModel("")
        }
        mutableLiveData = fetchProfileModel?.submitTask()

    }

    fun getprofileTask(): MutableLiveData<AylaUser>? {
        return mutableLiveData
    }
    override fun onCleared() {
        super.onCleared()

    }
}
