/*
 * Checks an email address and sends a password-reset request through the Ayla SDK login manager,
 * reporting the outcome as a string in LiveData. submitTask creates fresh LiveData on each call.
 * For empty or malformed input it sets the invalid-email message at once; otherwise
 * forgotPasswordTask later sets "Success" or an error message when the SDK calls back. The
 * activity is passed in for string resources, including the template id used by toEmailTemplate.
 */
package com.welvibex.wiser.ui.resetpassword

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaEmailTemplate
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.R

import java.security.AccessController

data class ResetModel(var email : String , var password : String) {
    /**
     * Replaced on every submitTask call. The SDK listeners write to whichever instance is current
     * when they fire, so if submitTask runs again first, the earlier LiveData gets no result.
     */
    private var newData: MutableLiveData<String>? = null

    /**
     * Validates the email and requests a password reset
     * @return LiveData receiving the result message
     */
    fun submitTask(context: ForgotPasswordActivity): MutableLiveData<String> {
        newData = MutableLiveData<String>()

        if (email.length==0)
        {
            // The value is set at once, so an observer attached afterwards still receives it,
            // because LiveData delivers its latest value.
            newData?.value= context.getResources().getString(R.string.invalid_email)
        }else{

            if(isValidEmail(email)) {
                //forgot password Api
                forgotPasswordTask(email, context)

            } else {
                //Invalid email message
                newData?.value= context.getResources().getString(R.string.invalid_email)
            }}

        return newData!!
    }

    private fun forgotPasswordTask(email: String,context:ForgotPasswordActivity) {

        val authProvider = UsernameAuthProvider(email, password)
        //forgot password task
        val myEmailTemplate: AylaEmailTemplate? = toEmailTemplate(context)
        val loginManager = AylaNetworks.sharedInstance().loginManager
        // The result arrives later through one of the two listeners, and each of them writes its
        // outcome into newData.
        loginManager.requestPasswordReset(
            email, myEmailTemplate,
            Response.Listener<AylaAPIRequest.EmptyResponse> { response ->
                newData?.value= "Success"
                Log.e("forgotPasswordTask ","response "+response)
            }, ErrorListener { e ->
                if (AccessController.getContext() == null) {
                    return@ErrorListener
                }
                if (e is AuthError) {
                    Log.e("forgotPasswordTask ","error "+e)
                } else if (e is ServerError) {
                    val serverStatus: Int = e.getServerResponseCode()
                }

                // Errors are mapped by their text. A message containing the account-confirmation
                // phrase gives confirm_account, and every other error reaching this line, auth and
                // server errors included, gives invalid_email.
                if(e.toString().contains("You have to confirm your account")) {
                    newData?.value= context.getResources().getString(R.string.confirm_account)
                } else{
                    newData?.value= context.getResources().getString(R.string.invalid_email)
                }
            })
    }

    fun toEmailTemplate(context:ForgotPasswordActivity): AylaEmailTemplate? {
        val toEmailTemplate = AylaEmailTemplate()
        toEmailTemplate.setEmailTemplateId(context.getResources().getString(R.string.reset_password_template))
        // Body and subject are left null; only the template id read from resources is set.
        toEmailTemplate.setEmailBodyHtml(null)
        toEmailTemplate.setEmailSubject(null)
        return toEmailTemplate
    }
    protected fun isValidEmail(email: String?): Boolean {
        // Null gives false. Otherwise '@' and '.' may appear anywhere and in any order, so "a.b@c"
        // also passes.
        return if (email == null) false else email.contains("@") && email.contains(".")
    }

}
