/*
 * Keeps one ChangePasswordModel across submissions and exposes the LiveData of the latest one.
 * init must run before getChangePasswordTask, which returns null until then.
 */
package com.welvibex.wiser.ui.changepassword

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ChangePasswordViewModel : ViewModel() {

    private var mutableLiveData: MutableLiveData<String>? = null
    private var changePasswordModel: ChangePasswordModel? = null

    fun init(
        oldpassword: String,
        newpassword: String,
        repeatpassword: String,
        changePasswordFragment: ChangePasswordFragment
    ) {
        // The model is created once, and its fields are overwritten on every init.
        if (changePasswordModel == null) {
            changePasswordModel = ChangePasswordModel("", "", "")
        }
        changePasswordModel?.oldpassword = oldpassword
        changePasswordModel?.newpassword = newpassword
        changePasswordModel?.repeatpassword = repeatpassword

        // Each init replaces this reference, so anything still observing the previous LiveData
        // gets no later results.
        mutableLiveData = changePasswordModel?.submitTask(changePasswordFragment)
    }

    fun getChangePasswordTask(): MutableLiveData<String>? {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }

}
