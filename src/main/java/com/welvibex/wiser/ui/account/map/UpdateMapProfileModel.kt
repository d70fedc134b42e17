/*
 * Pushes the address and name fields from the map profile screen to the user profile through the
 * SDK session manager named "WiserSession". submitTask creates a fresh LiveData, copies the fields
 * into a new AylaUser and starts the update. On success, fetchProfile reloads the profile, copies
 * it into HomeScreenActivity's static fields and posts "Success". A failed update posts an error
 * text instead. Observers must use the LiveData returned by the latest submitTask call.
 */
package com.welvibex.wiser.ui.account.map

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaEmailTemplate
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import java.security.AccessController
import java.util.regex.Pattern

data class UpdateMapProfileModel(
    var street: String,
    var city: String,
    var zipcode: String,
    var country: String,
    var state: String,
    var firstName: String,
    var lastName: String
) {
    /**
     * Written by the network callbacks through safe calls, so results arriving before submitTask
     * has set it are dropped.
     */
    private var newData: MutableLiveData<String>? = null


    fun submitTask(): MutableLiveData<String> {
        // Replaced on every call; callbacks read the field when they fire, so they post to
        // whichever LiveData was created most recently.
        newData = MutableLiveData()

        val newUser = AylaUser()
        newUser.street=street
        newUser.city=city
        newUser.zip=zipcode
        newUser.country= country
        newUser.state=state
        newUser.firstname=firstName
        newUser.lastname=lastName
        updateprofileTask(newUser)
        return newData as MutableLiveData<String>
    }


    private fun updateprofileTask(newUser: AylaUser) {
        Log.e("updateprofile ", "street " +newUser.street)
        Log.e("updateprofile ", "city " +newUser.city)
        Log.e("updateprofile ", "zip " +newUser.zip)
        Log.e("updateprofile ", "country " +newUser.country)
        Log.e("updateprofile ", "state " +newUser.state)
        val mgr = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        mgr.updateUserProfile(newUser,
            Response.Listener {
                user: AylaUser? ->
                fetchProfile()
                Log.e("updateprofile ", "response ")

            },
            com.aylanetworks.aylasdk.error.ErrorListener { error ->
                val httpResponseCode: Int
                // On this early return, observers receive no value for this submission.
                if (AccessController.getContext() == null) return@ErrorListener
                if (error is AuthError) {
                } else if (error is ServerError) {
                    httpResponseCode = error.serverResponseCode
                }
                Log.e("updateprofile ", "error " +error.localizedMessage)
                // Any other error posts this text, which observers can tell apart from "Success".
                newData?.value = "unable to register and please try again"
            })
    }

    fun fetchProfile() {
        // Without a session this returns silently, and the LiveData gets no value.
        val mgr = AylaNetworks.sharedInstance().getSessionManager("WiserSession") ?: return
        mgr.fetchUserProfile(
            Response.Listener { user: AylaUser ->
                Log.e("", "")
                // These static fields are how the fetched profile reaches HomeScreenActivity; each
                // successful fetch overwrites them.
                HomeScreenActivity.aylaUserObj = user
                HomeScreenActivity.city = user.city
                HomeScreenActivity.country = user.country
                HomeScreenActivity.zip = user.zip
                HomeScreenActivity.email = user.email
                newData?.value = "Success"
            },
            ErrorListener {
                // When reached from updateprofileTask, the update was already accepted, so a
                // failed refetch still posts "Success" and the static fields keep their previous
                // values.
                newData?.value = "Success"
            })
    }

    /**
     * Only the template id is set; body and subject stay null.
     */
    fun toEmailTemplate(): AylaEmailTemplate? {
        val emailTemplate =
            AylaEmailTemplate()
        emailTemplate.emailTemplateId = "aura_confirmation_template_01"
        emailTemplate.emailBodyHtml = null
        emailTemplate.emailSubject = null
        return emailTemplate
    }

    protected fun isValidEmail(email: String?): Boolean {
        if (email == null) return false
        return email.contains("@") && email.contains(".")
    }


    fun isValidPassword(password: String?): Boolean {
        // Requires 8 to 20 non-whitespace characters with at least one digit, one lowercase and
        // one uppercase letter. Example: "Abcdefg1" matches, "abcdefg1" fails for lacking an
        // uppercase letter, and "Abc 1234" fails on the space.
        val PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,20}$"
        if (password == null) return false
        val matcher = Pattern.compile(PASSWORD_PATTERN).matcher(password)
        return matcher.matches()
    }

}
