/*
 * Keeps one DeepLinkResetModel across submissions and gives the Activity the LiveData from the
 * model's latest submitTask call.
 */
package com.welvibex.wiser.ui.deeplinkresetpasword

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DeepLinkResetViewModel : ViewModel() {
    private var deepLinkResetModel: DeepLinkResetModel? = null
    /**
     * Null until init first runs, and each init replaces it, so getDeepLinkResetTask must be
     * called after init.
     */
    private var mutableLiveData: MutableLiveData<String>? = null

    fun init(newpassword: String, confirmpassword: String, token: String, context: DeepLinkResetActivity) {
        // The model is built once; later calls update the password, token and Activity fields.
        if (deepLinkResetModel == null) {
            deepLinkResetModel = DeepLinkResetModel( "", "", "", context)
        }
        deepLinkResetModel?.context = context
        deepLinkResetModel?.newpassword = newpassword
        deepLinkResetModel?.confirmpassword = confirmpassword
        deepLinkResetModel?.token = token

        // Runs validation and, if it passes, starts the reset request immediately.
        mutableLiveData = deepLinkResetModel?.submitTask()
    }

    override fun onCleared() {
        super.onCleared()
    }

    fun getDeepLinkResetTask(): MutableLiveData<String>? {
        return mutableLiveData
    }
}
