package com.welvibex.wiser.ui.account.map

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UpdateMapViewModel() : ViewModel() {

    private var myHomeModel: UpdateMapProfileModel? = null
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
        // One model is reused across calls; fields are overwritten each time before submitting.
        if (myHomeModel == null) {
            myHomeModel =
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

        myHomeModel?.street = street
        myHomeModel?.city = city
        myHomeModel?.zipcode = zipcode
        myHomeModel?.country = country
        myHomeModel?.state = state
        myHomeModel?.firstName = firstName
        myHomeModel?.lastName = lastName


        // The LiveData is replaced on each init, so observers must get it again through
        // getMyHomeMapTask after every call.
        mutableLiveData = myHomeModel?.submitTask()

        Log.d("AylaConnectivityMgr", "init: " + "UpdateProfileViewModel :state :"+state)

    }

    /**
     * Null until init has been called.
     */
    fun getMyHomeMapTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }
}
