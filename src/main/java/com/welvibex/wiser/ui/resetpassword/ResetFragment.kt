/*
 * Inflates the same forgot-password layout as ForgotPasswordActivity and returns it with no
 * further setup.
 */
package com.welvibex.wiser.ui.resetpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.welvibex.wiser.R

class ResetFragment : Fragment() {
    private var btnLogin: Button?=null
    internal lateinit var resetViewModel: ResetViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_screen_forgotpassword, container, false)
    }

    /**
     * Looks up btnLogin in the given view and gives it a click listener whose body is empty.
     */
    private fun initView(view: View?) {
        btnLogin = view?.findViewById(R.id.btnLogin)

        btnLogin?.setOnClickListener(View.OnClickListener {
        })
    }
}
