/*
 * Validates the new and confirmation passwords and, when they pass, asks the Ayla SDK login
 * manager to reset the password with the deep-link token. The outcome is reported as a string in
 * LiveData. submitTask creates that LiveData and returns it at once. Validation messages are set
 * immediately, while the network result is written later from the SDK callbacks.
 */
package com.welvibex.wiser.ui.deeplinkresetpasword

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.R

import java.security.AccessController

data class DeepLinkResetModel (var newpassword: String, var confirmpassword: String, var token: String, var context: DeepLinkResetActivity) {

    /**
     * Replaced on every submitTask call. The callbacks read it when they fire, so a late reply
     * lands in the most recent LiveData.
     */
    private var newData: MutableLiveData<String>? = null

    fun submitTask() : MutableLiveData<String> {
        newData = MutableLiveData()

        // Checks run in order and stop at the first failure: empty new password, empty
        // confirmation, then mismatch. For example, "" and "x" yields the enter-new-password
        // message.
        if (newpassword.isEmpty()) {
            newData?.value = context.resources.getString(R.string.enter_new_password)
        } else if (confirmpassword.isEmpty()) {
            newData?.value = context.resources.getString(R.string.enter_confirm_password)
        } else if (newpassword != confirmpassword) {
            newData?.value = context.resources.getString(R.string.new_confirm_password_not_match)
        } else {
            updateresetpasswordTask( newpassword, confirmpassword, token )
        }
        return newData!!
    }

    private fun updateresetpasswordTask( newpassword: String, confirmpassword: String, token: String ) {
        Log.e("resetpassword ", "updateresetpasswordTask ")
        val resetpasswordlistener = Response.Listener<AylaAPIRequest.EmptyResponse> { response ->
            Log.e("resetpassword ", "response ")
            // The Activity matches this exact literal to treat the reset as done.
            newData?.value = "Success"
        }
        val errorListener = ErrorListener { error ->
            if (AccessController.getContext() == null) {
                return@ErrorListener
            }
            if (error is AuthError) {
            } else if (error is ServerError) {
                error.serverResponseCode
            }
            // Every error, whatever its type, is reported as the same invalid-password message.
            newData?.value = context.resources.getString(R.string.invalid_pwd)


            Log.e("resetpassword ", "error " + error.localizedMessage)
        }

        val loginManager = AylaNetworks.sharedInstance().loginManager
        // The reply arrives later through one of the two listeners above.
        loginManager.resetPassword(newpassword, token, resetpasswordlistener, errorListener)

    }

}
