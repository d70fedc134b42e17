/*
 * Checks the entered email and password, signs in to the cloud service, and reports each outcome
 * as a string on a LiveData. submitTask creates a new MutableLiveData in newData and returns it. A
 * failed check posts a localized message at once; otherwise sign-in runs asynchronously and its
 * callbacks post to newData later. On success the access token is saved, the authorization is
 * cached and the user profile is copied into static fields of HomeScreenActivity before "Success"
 * is posted. The callbacks read newData only when they fire, so submitTask must have run first.
 */
package com.welvibex.wiser.ui.login

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.auth.AylaAuthProvider
import com.aylanetworks.aylasdk.auth.AylaAuthorization
import com.aylanetworks.aylasdk.auth.CachedAuthProvider
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.util.CommonFunc
import java.security.AccessController

private const val TAG = "LoginModel"

data class LoginModel(var email:String, var password:String) {

    /**
     * Shared by submitTask and the asynchronous callbacks. Each submitTask call replaces it, so
     * callbacks that are still pending post to the newest object.
     */
    private var newData:MutableLiveData<String>? = null

   fun submitTask(context:LoginActivity):MutableLiveData<String>{

       newData= MutableLiveData()
        // Only the first failing check is posted. For example, an empty email gives invalid_email
        // and the password is never examined.
        if(email.isEmpty()){

            newData?.setValue(context.resources.getString(R.string.invalid_email))

        }else if (!isValidEmail(email)){

            newData?.setValue(context.resources.getString(R.string.invalid_email) )


       }else if(password.isEmpty()){

            newData?.setValue(context.resources.getString(R.string.invalid_password) )

        }else{

            // The return value is not needed because loginTask fills the same newData that is
            // returned below.
            loginTask(email,password,context)

        }
       return newData as MutableLiveData<String>
    }

    private fun loginTask(email: String, password: String,context:LoginActivity): MutableLiveData<String>{

        val provider: AylaAuthProvider = UsernameAuthProvider(email, password)

        // The session name must match the one fetchProfile uses to look up the session manager.
        AylaNetworks.sharedInstance().loginManager.signIn(
            provider, "WiserSession",
            Response.Listener { authorization ->
                signInComplete(authorization, context)
                Log.e("loginManager ", "response $authorization")
                // The access token is stored under the key "TK" after signInComplete has already
                // started the profile fetch.
                CommonFunc.setvalueAgainstKey(
                    context,
                    "TK",
                    authorization.accessToken
                )
            },
            object : ErrorListener {
                override fun onErrorResponse(e: AylaError) {

                    if (AccessController.getContext() == null) return
                    when (e) {
                        is AuthError -> {

                            val errorDetail = e.detailMessage
                            // An unconfirmed account is recognised only by this text in the server
                            // message. Any other AuthError gets the generic invalid email or
                            // password message.
                            if (errorDetail.contains("You have to confirm your account")) {

                                newData?.setValue(context.resources.getString(R.string.confirm_account))

                            }else{

                                newData?.setValue(context.resources.getString(R.string.invalid_email_password))

                            }
                            Log.e("loginTask ", "errordet " + e.detailMessage)
                        }

                        is ServerError -> {

                            if (e.serverResponseCode == 422) {

                                newData?.setValue(context.resources.getString(R.string.invalid_email_password) )

                            } else {

                                newData?.setValue(context.resources.getString(R.string.invalid_email_password) )

                            }
                        }
                        else -> {

                            newData?.setValue(context.resources.getString(R.string.invalid_email_password) )

                        }
                    }

                    Log.e("loginTask ", "error $e")
                    Log.e("loginTask ", "error " + e.localizedMessage)
                    Log.e("loginTask ", "error " + e.message)
                }
            }
        )

       return newData as MutableLiveData<String>

    }

    protected fun isValidEmail(email: String?): Boolean {
        if (email == null) return false
        return email.contains("@") && email.contains(".")
    }

    fun signInComplete(authorization: AylaAuthorization?, loginActivity: LoginActivity) {
       fetchProfile();
        CachedAuthProvider.cacheAuthorization(loginActivity, authorization)
    }
    fun fetchProfile(){
        // If no session manager exists under this name, the safe call skips the fetch and nothing
        // is posted to newData.
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        sessionManager?.fetchUserProfile(Response.Listener {

            Log.e("","");
            HomeScreenActivity.city=it.city;
            HomeScreenActivity.country=it.country;
            HomeScreenActivity.zip=it.zip;
            HomeScreenActivity.email=it.email;
            Log.d(TAG, "signInComplete: city : "+HomeScreenActivity.city);
            // This is posted only after the profile fields have been copied.
            newData?.setValue("Success")

        }, object : ErrorListener {
            // A failed profile fetch still counts as a successful login
            override fun onErrorResponse(e:AylaError) {
                newData?.setValue("Success")

            }
        })
    }
}
