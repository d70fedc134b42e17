/*
 * Checks a sign-up confirmation token and sends it to the Ayla login manager, reporting the result
 * as one string on a LiveData. submitTask builds and returns a new LiveData on every call, so a
 * caller must observe the returned instance. otpTask later posts to whichever instance is current
 * when its callback runs.
 */
package com.welvibex.wiser.ui.otp

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.R
import java.security.AccessController

data class OTPModel (
    var token: String,
    var otpActivity: OTPActivity
) {

    private  var newData: MutableLiveData<String>? = null

    fun submitTask(): MutableLiveData<String> {
        this.newData = MutableLiveData()
        // Only the length is checked, so a 7-character token gets the localized message at once
        // and no request is sent.
        if (token.length != 8) {
            this.newData?.value = otpActivity.getString(R.string.txt_otp_8digits)
        } else {
            otpTask(token)
        }
        return this.newData as MutableLiveData<String>
    }

    private fun otpTask(token: String) {

        val loginManager = AylaNetworks.sharedInstance().loginManager
        loginManager.confirmSignUp(token, Response.Listener<AylaAPIRequest.EmptyResponse> { response ->
            this.newData?.setValue("Success")
            Log.e("otpTask ", "response ")
        }, ErrorListener { error ->

            if (AccessController.getContext() == null) {
                return@ErrorListener
            }
            when {
                error is AuthError -> {
                }
                error is ServerError -> when (error.serverResponseCode) {
                }
            }
            this.newData?.setValue("Please enter valid otp")
        })
    }

}
