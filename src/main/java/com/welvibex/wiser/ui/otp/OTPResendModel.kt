/*
 * Asks the Ayla login manager to resend the sign-up confirmation email and reports the outcome as
 * a string on a LiveData. submitTask creates a new LiveData on each call. An empty email gets a
 * fixed message at once. Otherwise otpResendTask sends the request with a template from
 * toEmailTemplate, then posts either two joined resource strings on success or the error's message
 * on failure.
 */
package com.welvibex.wiser.ui.otp

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaEmailTemplate
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.R
import java.security.AccessController

data class OTPResendModel (
    var email: String,
    var context: OTPActivity
) {

    private  var newData: MutableLiveData<String>? = null

    fun submitTask(): MutableLiveData<String> {
        this.newData = MutableLiveData()
        // Only emptiness is tested, so a string holding just a space still reaches the server.
        if (email.isEmpty()) {
            this.newData?.value = "Please enter valid email address."
        } else {
            otpResendTask(email,context)
        }
        return this.newData as MutableLiveData<String>
    }

    private fun otpResendTask(email: String,context: OTPActivity) {

        val template = toEmailTemplate(context);
        val loginManager = AylaNetworks.sharedInstance().loginManager
        loginManager.resendConfirmationEmail(email,
            template, Response.Listener<AylaAPIRequest.EmptyResponse> { response ->
                this.newData?.setValue(context.getString(R.string.EmailConfirmationResent)+context.getString(R.string.txt_check_email))
                Log.e("otpResendTask ", "response ")
            }, ErrorListener { error ->

                if (AccessController.getContext() == null) {
                    return@ErrorListener
                }
                when {
                    error is AuthError -> {
                    }
                    error is ServerError -> when (error.serverResponseCode) {}
                }

                Log.e("otpResendTask ", "error "+error.toString())
                Log.e("otpResendTask ", "error "+error.localizedMessage)
                Log.e("otpResendTask ", "error "+error.message)
                Log.e("otpResendTask ", "error "+error.errorType)
                // error.message is nullable, so observers can receive null here.
                this.newData?.setValue( error.message)
            })
    }

    fun toEmailTemplate(context: OTPActivity): AylaEmailTemplate {

        val emailTemplate = AylaEmailTemplate()
        // Only the template id is filled, from a string resource; the body and subject are set to
        // null.
        emailTemplate.emailTemplateId = context.resources.getString(R.string.resend_confirmation_template)
        emailTemplate.emailBodyHtml = null
        emailTemplate.emailSubject = null
        return emailTemplate
    }
}
