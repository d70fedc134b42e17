package com.welvibex.wiser.ui.otp

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class OTPResendViewModel : ViewModel() {

    private var mutableLiveData: MutableLiveData<String>? = null
    private var otpResendModel: OTPResendModel? = null



    /**
     * The model is created once per ViewModel and reused; later calls replace the email and the
     * activity and start a new request.
     */
    fun init(email: String, context: OTPActivity) {
        if (otpResendModel == null) {
            otpResendModel = OTPResendModel("", context)
        }
        Log.e("OTPResendViewModel ","email "+email+" ")
        otpResendModel?.email=email
        otpResendModel?.context=context
        // Replaced on every call, so getresendOtpTask returns null before the first init and must
        // be re-read after each one.
        mutableLiveData = otpResendModel?.submitTask()
    }

    fun getresendOtpTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()

    }

}
