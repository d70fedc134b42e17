/*
 * Holds one sign-up form and turns it into a single String stream. submitTask makes a new
 * MutableLiveData, tests the fields in a fixed order and posts the first failing rule's message at
 * once; when all pass it builds an AylaUser and starts the Ayla sign-up, whose callbacks later
 * post "Success" or an error message.
 */
package com.welvibex.wiser.ui.signup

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
import com.welvibex.wiser.R
import java.security.AccessController
import java.util.regex.Matcher
import java.util.regex.Pattern

data class SignUpModel(
        var firstname: String,
        var lastname: String,
        var email: String,
        var password: String,
        var country: String,
        var ischecked: Boolean
) {
    /**
     * Replaced on every submitTask; the sign-up callbacks read this field when they fire, so they
     * post to whichever LiveData the latest submitTask created.
     */
    private var newData: MutableLiveData<String>? = null

    fun submitTask(context: SignUpActivity): MutableLiveData<String> {
        newData = MutableLiveData()
        // The first true branch wins, so only one message is posted: an empty first name with
        // terms unchecked reports only invalid_first_name.
        when {
            firstname.length == 0 -> {
                newData?.value = context.resources.getString(R.string.invalid_first_name)
            }
            lastname.length == 0 -> {
                newData?.value = context.resources.getString(R.string.invalid_last_name)
            }
            email.length == 0 -> {
                newData?.value = context.resources.getString(R.string.invalid_email)
            }
            !isValidateEmailAddress(email) -> {
                newData?.value = context.resources.getString(R.string.invalid_email)
            }
            password.length == 0 -> {
                newData?.value = context.resources.getString(R.string.invalid_password)
            }
            // Length is checked before the pattern, yet both give the same message; a 25-character
            // password passes here and fails isValidPassword's 20-character cap.
            password.length < 8 -> {
                newData?.value = context.resources.getString(R.string.invalid_password_restrict)
            }
            !isValidPassword(password) -> {
                newData?.value = context.resources.getString(R.string.invalid_password_restrict)
            }
            country.length == 0 -> {
                newData?.value = context.resources.getString(R.string.invalid_country)
            }
            !ischecked -> {
                newData?.value = context.resources.getString(R.string.invalid_terms_condition)
            }
            else -> {
                val user = AylaUser().apply {
                    this.firstname = this@SignUpModel.firstname
                    this.lastname = this@SignUpModel.lastname
                    this.email = this@SignUpModel.email
                    this.password = this@SignUpModel.password
                    this.country = this@SignUpModel.country
                }
                signUpTask(user, context)

            }
        }
        // The cast cannot fail: newData was assigned a new instance at the top of this method.
        return newData as MutableLiveData<String>
    }

    private fun signUpTask(newUser: AylaUser, context: SignUpActivity) {
        val template = toEmailTemplate(context)
        AylaNetworks.sharedInstance().loginManager.signUp(
                newUser,
                template,
                object : Response.Listener<AylaUser> {
                    override fun onResponse(newUser: AylaUser) {
                        // The activity compares against this exact literal, so changing it stops
                        // the move to OTPActivity.
                        newData?.value = "Success"
                        Log.e("SignUpTask ", "response " + newUser.toString());
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(error: AylaError) {
                        if (AccessController.getContext() == null) {
                            return
                        }
                        // These branches only log; the message the user sees is picked by the text
                        // match below.
                        if (error is AuthError) {
                            Log.e("SignUpTask ", "error " + error.detailMessage);

                        } else if (error is ServerError) {
                            if (error.serverResponseCode == 422) {
                                Log.e("SignUpTask ", "serverer " + error.serverResponseData);

                            }
                        }
                        // Any error whose text contains "has already been taken" is reported as a
                        // taken e-mail; every other failure, including auth errors, gets the
                        // generic sign-up error.
                        if (error.toString().contains("has already been taken")) {
                            newData?.value = context.getResources().getString(R.string.SignupScreen_EmailIdTaken)

                        } else {
                            newData?.value = context.getResources().getString(R.string.txt_signup_error)

                        }
                    }
                })
    }

    fun toEmailTemplate(context: SignUpActivity): AylaEmailTemplate {
        val template = AylaEmailTemplate()
        // Only the template id is set, taken from a string resource; body and subject stay null.
        template.emailTemplateId = context.resources.getString(R.string.new_account_template)
        template.emailBodyHtml = null
        template.emailSubject = null
        return template
    }

    protected fun isValidEmail(email: String?): Boolean {
        if (email == null) {
            return false
        }
        // True when '@' and '.' both appear anywhere, so "a.b@c" passes; null gives false.
        return email.contains("@") && email.contains(".")
    }

    protected fun isValidateEmailAddress(emailAddress: String): Boolean {
        val pattern: Pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}")
        val matcher: Matcher = pattern.matcher(emailAddress)
        return matcher.matches()
    }

    fun isValidPassword(password: String?): Boolean {

        val pattern: Pattern
        val matcher: Matcher

        // Needs a digit, a lower-case and an upper-case letter, no whitespace, and 8 to 20
        // characters: "Abcdefg1" matches, "abcdefg1" fails for want of a capital.
        val PASSWORD_PATTERN =
            "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,20}$"
        pattern = Pattern.compile(PASSWORD_PATTERN)
        return if (password == null) {
            false
        } else {
            matcher = pattern.matcher(password)
            matcher.matches()
        }
    }
}
