package com.welvibex.wiser.ui.account.myhome

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Holds the LiveData from the latest profile update so it survives configuration changes.
 */
class UpdateProfileViewModel : ViewModel() {

    private var mutableLiveData: MutableLiveData<String>? = null
    private var myHomeModel: UpdateProfileModel? = null

    /**
     * Every call submits a new update; calling it again from a recreated view resends the request.
     */
    fun init(
        street: String,
        city: String,
        zipcode: String,
        country: String,
        firstName: String,
        lastName: String,
        state: String,
        phoneCountryCode:String,
        phone:String,
        company: String
    ) {
        // The model is created once with empty fields and then overwritten field by field, so it
        // is reused across calls.
        if (myHomeModel == null) {
            myHomeModel = UpdateProfileModel("", "", "","", "","", "","","","")
        }
        myHomeModel?.street = street
        myHomeModel?.city = city
        myHomeModel?.zipcode = zipcode
        myHomeModel?.country = country
        myHomeModel?.firstName = firstName
        myHomeModel?.lastName = lastName
        myHomeModel?.state = state
        myHomeModel?.phoneCountryCode = phoneCountryCode
        myHomeModel?.phone = phone
        myHomeModel?.company = company
        mutableLiveData = myHomeModel?.submitTask()
        Log.d("AylaConnectivityMgr", "init: UpdateProfileViewModel :state :"+state+ "")

    }

    /**
     * Null until init has run; after a later init it returns the new LiveData, not the one
     * observed before.
     */
    fun getMyHomeTask(): MutableLiveData<String>? {
        return mutableLiveData
    }
    override fun onCleared() {
        super.onCleared()

    }
}
