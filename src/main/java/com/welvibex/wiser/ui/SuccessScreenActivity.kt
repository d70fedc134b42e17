package com.welvibex.wiser.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.login.LoginActivity

/**
 * Shown by OTPActivity once the e-mailed token has confirmed the account. It leads to log in.
 */
class SuccessScreenActivity : AppCompatActivity() {
    private var btnGoToLogin: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_success)

        btnGoToLogin = findViewById(R.id.btnGoToLogin)
        btnGoToLogin?.setOnClickListener(View.OnClickListener {
            // The sign-up screens are dropped: the task restarts at the landing screen with log in
            // on top, so Back from log in returns to the landing screen.
            val main = Intent(this, MainActivity::class.java)
            main.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Only the first intent carries the clearing flags. The second starts inside the new
            // task, on top of the landing screen.
            startActivities(arrayOf(main, Intent(this, LoginActivity::class.java)))
        })
    }
}
