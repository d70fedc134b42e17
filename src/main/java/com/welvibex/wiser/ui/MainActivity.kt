package com.welvibex.wiser.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.login.LoginActivity
import com.welvibex.wiser.ui.signup.SignUpActivity

/**
 * Landing screen for a user who is not signed in: log in or create an account. LoginActivity
 * finishes back to it, and DeepLinkResetActivity returns to it after a password reset.
 */
class MainActivity : AppCompatActivity() {
    private var btnLogin: Button? = null
    private var btnSignUp: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_main)

        btnLogin = findViewById(R.id.btnLogin)
        btnSignUp = findViewById(R.id.btnSignUp)
        // Each button puts its screen on top of this one, so Back from log in or sign-up comes
        // back here.
        btnLogin?.setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        })
        btnSignUp?.setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        })
    }
}
