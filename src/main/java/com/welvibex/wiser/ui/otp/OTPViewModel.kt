package com.welvibex.wiser.ui.otp

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class OTPViewModel : ViewModel() {

    private var mutableLiveData: MutableLiveData<String>? = null
    private var otpModel: OTPModel? = null



    /**
     * The model is created once and reused; each call swaps in the new token and activity and
     * starts a fresh submission.
     */
    fun init(token: String, otpActivity: OTPActivity) {
        if (otpModel == null) {
            otpModel = OTPModel("", otpActivity)
        }
        Log.e("OTPViewModel ","token received ")
        otpModel?.token=token
        otpModel?.otpActivity=otpActivity
        // otpTask is null until init runs and points to a new LiveData after every call.
        mutableLiveData = otpModel?.submitTask()
    }

    val otpTask: MutableLiveData<String>?
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared()

    }

}
