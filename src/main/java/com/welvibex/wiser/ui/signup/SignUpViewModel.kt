/*
 * Keeps one SignUpModel for the ViewModel's life, overwrites all its fields on every init and
 * stores the LiveData that submitTask returns; getSignUpTask returns null until init has run once.
 */
package com.welvibex.wiser.ui.signup

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SignUpViewModel : ViewModel() {
    private var signUpModel: SignUpModel? = null
    private var mutableLiveData: MutableLiveData<String>? = null

    fun init(firstName: String, lastName: String, email: String, password: String, country: String, ischecked: Boolean, context: SignUpActivity) {
        if (signUpModel == null) {
            // Created with empty strings only once; the assignments below overwrite them before
            // submitTask runs.
            signUpModel = SignUpModel("", "", "", "", "", ischecked)
        }
        Log.e("ResetViewModel ", "email " + email + " ");
        signUpModel?.firstname = firstName
        signUpModel?.lastname = lastName
        signUpModel?.email = email
        signUpModel?.password = password
        signUpModel?.country = country
        signUpModel?.ischecked = ischecked
        mutableLiveData = signUpModel?.submitTask(context)
    }

    fun getSignUpTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }
}
