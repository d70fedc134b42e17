/*
 * Sends a user's edited address, name, phone and company fields as a profile update to the Ayla
 * session named "WiserSession", and reports the result as a string through LiveData. submitTask
 * creates a fresh LiveData, builds an AylaUser from the fields and starts the update. On success
 * the profile is fetched again, its city, country, zip and email and the whole user are copied
 * into static fields on HomeScreenActivity, and "Success" is posted. On update failure a retry
 * message is posted instead. The class also builds an email template and offers simple email and
 * password checks.
 */
package com.welvibex.wiser.ui.account.myhome

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaEmailTemplate
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import java.security.AccessController
import java.util.regex.Matcher
import java.util.regex.Pattern

data class UpdateProfileModel(
    var street: String,
    var city: String,
    var zipcode: String,
    var country: String,
    var firstName: String,
    var lastName: String,
    var state: String,
    var phoneCountryCode: String,
    var phone: String,
    var company: String
) {
    /**
     * Replaced on every submitTask call, and the listeners read this field when they fire, so a
     * second submit before the first finishes sends the first result to the new LiveData.
     */
    private var newData: MutableLiveData<String>? = null


    fun submitTask(): MutableLiveData<String> {
        newData = MutableLiveData()
        val user = AylaUser()
        user.setStreet(street)
        user.setCity(city)
        user.setZip(zipcode)
        user.setCountry(country)
        user.setFirstname(firstName)
        user.setLastname(lastName)
        user.setState(state)
        user.setPhoneCountryCode(phoneCountryCode)
        user.setPhone(phone)
        user.setCompany(company)
        updateprofileTask(user)
        // The value is set later by the listeners, so callers observe this object rather than
        // reading it at once.
        return newData!!
    }

    private fun updateprofileTask(newUser: AylaUser) {
        // The user returned by the update is not used; fetchProfile reloads the profile, and that
        // reload is what posts the final value.
        val responseListener = Response.Listener { response: AylaUser ->
            fetchProfile()
            Log.e("updateprofile ", "response ")
        }
        val errorListener = ErrorListener { error ->
            if (null != AccessController.getContext()) {
                Log.e("updateprofile ", "error " + error.localizedMessage)
                if (error is AuthError) {
                } else if (error is ServerError) {
                    error.getServerResponseCode()
                }
                // Posted only when AccessController.getContext() returns non-null.
                newData?.value = "unable to register and please try again";
            }
        }

        Log.e("updateprofile ", "street " + newUser.street)
        Log.e("updateprofile ", "city " + newUser.city)
        Log.e("updateprofile ", "zip " + newUser.zip)
        Log.e("updateprofile ", "country " + newUser.country)
        Log.e("updateprofile ", "state " + newUser.state)

        AylaNetworks.sharedInstance().getSessionManager("WiserSession").updateUserProfile(newUser, responseListener, errorListener)
    }

    /**
     * Nothing is requested or posted if the SDK returns no session manager for "WiserSession",
     * because of the safe call.
     */
    fun fetchProfile() {
        AylaNetworks.sharedInstance().getSessionManager("WiserSession")?.let {
            it.fetchUserProfile(Response.Listener { usrObj: AylaUser ->
                Log.e("", "")
                HomeScreenActivity.aylaUserObj = usrObj;
                HomeScreenActivity.city = usrObj.city
                HomeScreenActivity.country = usrObj.country
                HomeScreenActivity.zip = usrObj.zip
                HomeScreenActivity.email = usrObj.email
                newData?.value="Success";
            },
                ErrorListener { error: AylaError? ->
                    newData?.value="Success";
                })
        }
    }

    fun toEmailTemplate(): AylaEmailTemplate {
        val emailTemplate = AylaEmailTemplate()
        emailTemplate.emailTemplateId = "aura_confirmation_template_01"
        emailTemplate.emailBodyHtml = null // set different HTML content here if necessary
        emailTemplate.emailSubject = null // set a different subject line here if necessary
        return emailTemplate
    }

    protected fun isValidEmail(target: String?): Boolean {
        return if (target == null) {
            false
        } else {
            target.contains("@") && target.contains(".")
        }
    }

    fun isValidPassword(pass: String?): Boolean {
        val pattern: Pattern
        var matcher: Matcher
        // Requires 8 to 20 characters with at least one digit, one lowercase letter and one
        // uppercase letter, and no whitespace: "Abcdefg1" matches, but "abcdefg1" fails because it
        // has no uppercase letter.
        val PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,20}$"
        pattern = Pattern.compile(PASSWORD_PATTERN)
        return if (pass == null) {
            false
        } else {
            matcher = pattern.matcher(pass)
            matcher.matches()
        }
    }
}
