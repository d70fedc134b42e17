/*
 * Keeps one LoginModel across calls and exposes the LiveData returned by its latest submitTask.
 * Observers read it through getLoginTask after init has run.
 */
package com.welvibex.wiser.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LoginViewModel() : ViewModel() {

    private var loginModel: LoginModel? = null
    private var mutableLiveData: MutableLiveData<String>? = null

    fun init(email:String,password:String,loginActivity: LoginActivity) {

        if (loginModel==null){
            loginModel = LoginModel("","")
        }

        loginModel?.email=email
        loginModel?.password=password
        // Each call replaces the stored LiveData, so getLoginTask returns null until init is
        // called.
        mutableLiveData=loginModel?.submitTask(loginActivity);
    }

    fun getLoginTask(): MutableLiveData<String>? {
        return this.mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
    }
}
