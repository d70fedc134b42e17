/*
 * Fetches the current user's profile from the "WiserSession" Ayla session and delivers the
 * AylaUser through LiveData. On success it posts the user, stores it and its city, country, zip
 * and email in HomeScreenActivity statics, and sets CommonFunc.app_open_status to true. On error
 * it posts null, so observers must treat null as a failed fetch. If an exception is thrown while
 * the request starts, it is logged and not rethrown, and nothing is posted.
 */
package com.welvibex.wiser.ui.account.myhome

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaLog
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.util.CommonFunc
import java.security.AccessController

data class fetchProfileModel( var  empty:String) {
    /**
     * Replaced on each submitTask call; the listeners post to whichever instance is current when
     * they fire.
     */
    private var newData: MutableLiveData<AylaUser>? = null


    fun submitTask(): MutableLiveData<AylaUser> {
        newData = MutableLiveData()
        fetchProfileTask()
        return newData!!
    }

    private fun fetchProfileTask() {
        try {
            AylaNetworks.sharedInstance().getSessionManager("WiserSession").let {
                it.fetchUserProfile(
                    Response.Listener { usrObj: AylaUser ->
                        newData?.value = usrObj;
                        HomeScreenActivity.aylaUserObj = usrObj;
                        CommonFunc.app_open_status = true;
                        // Read back through newData, which holds usrObj at this point.
                        HomeScreenActivity.city = newData?.value?.city
                        HomeScreenActivity.country = newData?.value?.country
                        HomeScreenActivity.zip = newData?.value?.zip
                        HomeScreenActivity.email = newData?.value?.email
                        Log.e("fetchprofile ", "response ")
                    },
                    ErrorListener { error ->
                        if (null != AccessController.getContext()) {
                            if (error is AuthError) {
                            } else if (error is ServerError) {
                                error.getServerResponseCode()
                            }
                            // Posted only when AccessController.getContext() returns non-null.
                            newData?.value = null;
                            Log.e("fetchprofileTask ", "error " + error.toString())

                        }
                    })

            }
        } catch (e: Exception) {
            AylaLog.e("fetchProfileTask  : ", "" + e);
        }
    }
}
