/*
 * Holds the forgot-password state for ForgotPasswordActivity: init fills one reused ResetModel
 * with the email and keeps the LiveData returned by its submitTask, which getForgotTask hands out.
 */
package com.welvibex.wiser.ui.resetpassword

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ResetViewModel : ViewModel() {

    private lateinit var resetModel: ResetModel
    private var mutableLiveData: MutableLiveData<String>? = null


    fun init(email: String, context: ForgotPasswordActivity) {
        if (!::resetModel.isInitialized) {
            resetModel = ResetModel("", "")
        }
        Log.e("ResetViewModel ", "email " + email + " ")
        resetModel.email = email
        mutableLiveData = resetModel.submitTask(context)
    }


    /**
     * Returns null until init has run at least once.
     */
    fun getForgotTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }
}
