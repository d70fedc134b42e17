/*
 * Keeps one UpdateProfileModel across calls, fills it with the form values and starts its profile
 * update, then exposes the LiveData the update returns. getMyHomeTask returns null until init has
 * run. Each init call submits another update and replaces the exposed LiveData, so observers of an
 * earlier LiveData get no later results.
 */
package com.welvibex.wiser.ui.account.myhome

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UpdateProfileViewModel : ViewModel() {

    private var mutableLiveData: MutableLiveData<String>? = null
    private var updateProfileModel: UpdateProfileModel? = null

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
        if (updateProfileModel == null) {
            // The empty strings are placeholders that the assignments below overwrite at once.
            updateProfileModel = UpdateProfileModel("", "", "","", "","", "","","","")
        }
        updateProfileModel?.street = street
        updateProfileModel?.city = city
        updateProfileModel?.zipcode = zipcode
        updateProfileModel?.country = country
        updateProfileModel?.firstName = firstName
        updateProfileModel?.lastName = lastName
        updateProfileModel?.state = state
        updateProfileModel?.phoneCountryCode = phoneCountryCode
        updateProfileModel?.phone = phone
        updateProfileModel?.company = company
        mutableLiveData = updateProfileModel?.submitTask()
        Log.d("AylaConnectivityMgr", "init: UpdateProfileViewModel :state :"+state+ "")

    }

    fun getMyHomeTask(): MutableLiveData<String>? {
        return mutableLiveData
    }
    override fun onCleared() {
        super.onCleared()

    }
}
