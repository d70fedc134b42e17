/*
 * Validates a change-password form and reports the outcome as one string through a LiveData.
 * submitTask builds a new LiveData, checks that all three fields are filled and that the repeat
 * matches the new password, then hands off to updatepasswordTask. updatepasswordTask checks the
 * password format and asks the SDK session manager to make the change. Each outcome posts a
 * localized message or "Success". Validation failures are already set when the LiveData is
 * returned, but server results arrive later through callbacks, so callers must observe the
 * LiveData. Both methods and the callbacks write through the shared newData property, so a later
 * submitTask also redirects any pending callbacks to its own LiveData.
 */
package com.welvibex.wiser.ui.changepassword

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.R
import com.welvibex.wiser.util.CommonFunc
import java.security.AccessController
import org.json.JSONObject

private const val TAG = "ChangePasswordModel"

data class ChangePasswordModel(var oldpassword: String, var newpassword: String, var repeatpassword: String) {

    /**
     * Holds the LiveData of the current submission; it is read through this property at the time
     * each value is set, not captured once.
     */
    private var newData: MutableLiveData<String>? = null

    fun submitTask(changePasswordFragment: ChangePasswordFragment): MutableLiveData<String> {

        // A fresh LiveData per call means observers of an earlier submission never see this one's
        // result.
        newData = MutableLiveData<String>()

        // Emptiness is checked before matching, and any empty field gives the same all_fields_pw
        // message; old "a", new "", repeat "" yields all_fields_pw, not password_notmatch.
        if (!oldpassword.isEmpty()) {
            if (!newpassword.isEmpty()) {
                if (!repeatpassword.isEmpty()) {
                    if (repeatpassword == newpassword) {
                        // repeatpassword is sent because it has just been shown equal to
                        // newpassword.
                        updatepasswordTask(changePasswordFragment, oldpassword, repeatpassword)
                    } else
                        newData?.setValue(
                            changePasswordFragment.context?.resources?.getString(R.string.password_notmatch)
                        )
                }
                else
                    newData?.setValue(
                        changePasswordFragment.context?.resources?.getString(R.string.all_fields_pw)
                    )
            }
            else
                newData?.setValue(
                    changePasswordFragment.context?.resources?.getString(R.string.all_fields_pw)
                )
        }else
            newData?.setValue(
                changePasswordFragment.context?.resources?.getString(R.string.all_fields_pw)
            )


        // The cast only drops nullability, since newData was assigned at the top of this call.
        return newData as MutableLiveData<String>
    }

    /**
     * The parameters shadow the properties of the same names, so the values passed in are the ones
     * used.
     */
    private fun updatepasswordTask(changePasswordFragment: ChangePasswordFragment, oldpassword: String,repeatpassword: String) {

        // The format rule from CommonFunc.isValidPassword runs locally, so an invalid password
        // never reaches the server.
        if (!CommonFunc.isValidPassword(repeatpassword)){
            newData?.setValue(
                changePasswordFragment.context?.resources?.getString(R.string.invalid_password)
            )
        }else{

            val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
            sessionManager.updatePassword(oldpassword, repeatpassword,
                { s ->
                    Log.e("ChangePW ", "response ")

                    // The success callback ignores its argument and posts the literal "Success",
                    // which observers must compare against to tell success from an error message.
                    newData?.setValue("Success")
                },
                { error ->
                    if (AccessController.getContext() == null) return@updatePassword
                    // An AuthError only triggers logout when its detail parses as JSON with
                    // error.code "401"; other auth failures get the invalid_pwd message.
                    if (error is AuthError) {
                        Log.d(TAG, "updatepasswordTask: AuthError :" + error.detailMessage)
                        var expired = false
                        try {
                            // For a detail of {"error":{"code":"401"}}, expired becomes true and
                            // the user is logged out; a body that is not JSON or lacks error.code
                            // is caught below and treated as not expired.
                            val aylaServerResponse = error.detailMessage.toString()
                            val response = JSONObject(aylaServerResponse).getJSONObject("error")
                            if (JSONObject(response.toString()).getString("code").toString() == "401") {
                                expired = true
                                CommonFunc.logout(
                                    changePasswordFragment.requireActivity(),
                                    changePasswordFragment.requireContext().resources.getString(R.string.authorization_fail)
                                )
                            }
                        } catch (ex: Exception) {
                            // error body without the expected JSON is not a session expiry
                        }
                        // No message is posted after a logout, so only the logout path reacts to
                        // an expired session.
                        if (!expired) {
                            newData?.setValue(changePasswordFragment.context?.resources?.getString(R.string.invalid_pwd))
                        }
                    }else if (error is ServerError && error.getServerResponseCode() === 422) {
                        Log.d(TAG, "updatepasswordTask: 422" )
                        newData?.setValue(
                            changePasswordFragment.context?.resources?.getString(R.string.invalid_pwd_curr)
                        )
                    }
                    else if (error.localizedMessage.equals("Current and new password are identical")){
                        newData?.setValue(
                            changePasswordFragment.context?.resources?.getString(R.string.Account_ChangePasswordError_Same)
                        )
                    }
                    else if (error.localizedMessage.equals("current_password")) {
                        newData?.setValue(
                            changePasswordFragment.context?.resources?.getString(R.string.invalid_pwd_curr)
                        )
                    } else {
                        newData?.setValue(
                            changePasswordFragment.context?.resources?.getString(
                                R.string.invalid_pwd
                            )
                        )
                    }

                    // This logging runs after every error branch, including the logout case.
                    Log.d(TAG, "updatepasswordTask: error.localizedMessage : " + error.localizedMessage.toString())
                    Log.e("ChangePW ", "error " + error.localizedMessage)
                })


        }

    }
}
