/*
 * Feeds form values into a single UpdateMapProfileModel and exposes the LiveData of the latest
 * submission. init both fills the model and submits it. getMyHomeMapTask therefore returns null
 * until init has run, and after that the LiveData from the most recent call.
 */
package com.welvibex.wiser.ui.account.map

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UpdateMapViewModel() : ViewModel() {

    private var updateMapProfileModel: UpdateMapProfileModel? = null
    private var mutableLiveData: MutableLiveData<String>? = null

    fun init(
        street: String,
        city: String,
        zipcode: String,
        country: String,
        state: String,
        firstName: String,
        lastName: String
    ) {
        // Created once with empty fields and reused by later init calls, which overwrite every
        // field below.
        if (updateMapProfileModel == null) {
            updateMapProfileModel =
                UpdateMapProfileModel(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""
                )
        }

        updateMapProfileModel?.street = street
        updateMapProfileModel?.city = city
        updateMapProfileModel?.zipcode = zipcode
        updateMapProfileModel?.country = country
        updateMapProfileModel?.state = state
        updateMapProfileModel?.firstName = firstName
        updateMapProfileModel?.lastName = lastName


        // Each init starts a new profile update and replaces mutableLiveData. The screen must call
        // getMyHomeMapTask again after every init to observe the current result.
        mutableLiveData = updateMapProfileModel?.submitTask()

        Log.d("AylaConnectivityMgr", "init: " + "UpdateProfileViewModel :state :"+state)

    }

    fun getMyHomeMapTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }
}
