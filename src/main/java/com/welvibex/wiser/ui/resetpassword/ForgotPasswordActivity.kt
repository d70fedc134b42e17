/*
 * Lets a user enter an email to request a password reset. The reset button is enabled only while
 * the field has text. A click gets ResetViewModel, passes it the trimmed email and this activity
 * through init, then observes getForgotTask. The exact string "Success" shows a check-email toast
 * and closes the screen, and any other string is shown as an error popup. Touching the background
 * layout hides the soft keyboard.
 */
package com.welvibex.wiser.ui.resetpassword

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welvibex.wiser.R
import com.welvibex.wiser.util.CommonFunc

class ForgotPasswordActivity : AppCompatActivity() {
    /**
     * Assigned inside the reset button's click handler, so it holds no value before the first
     * click.
     */
    internal lateinit var resetViewModel: ResetViewModel
    private var btnReset: Button ?=null
    private var editResetEmail: EditText? = null
    private var constraintLayout : ConstraintLayout? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_forgotpassword)
        initView()
    }

    private fun initView() {
        btnReset = findViewById(R.id.btnReset)
        editResetEmail = findViewById(R.id.editResetEmail)
        constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout)

        editResetEmail?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                // Reads the field itself rather than s. With no text the button is disabled and
                // dimmed to 0.6 alpha; with any text it is enabled at full opacity.
                if (editResetEmail?.getText()!!.length > 0) {
                    btnReset?.isClickable = true
                    btnReset?.isEnabled = true
                    btnReset?.alpha = 1f
                } else {
                    btnReset?.isClickable = false
                    btnReset?.isEnabled = false
                    btnReset?.alpha = 0.6f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        btnReset?.setOnClickListener { v ->
            resetViewModel=ViewModelProviders.of(this@ForgotPasswordActivity).get(ResetViewModel::class.java)
            // The text is trimmed first, so input made only of spaces arrives as an empty string.
            resetViewModel.init(editResetEmail?.getText().toString().trim(),this)

            // The observer is added with this activity as owner; if getForgotTask returns null,
            // the ?. call skips observing and nothing is shown.
            resetViewModel.getForgotTask()?.observe(this, Observer { result ->

                if (result.equals("Success")) {
                    // send email success
                    Toast.makeText(
                        this@ForgotPasswordActivity,
                        resources.getString(R.string.txt_check_email),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                } else {
                    //Display failure message popup
                    CommonFunc.errorpopup(this@ForgotPasswordActivity, "", result)
                }
            })
        }



        constraintLayout?.setOnTouchListener(View.OnTouchListener { v, event ->
            // Hide keyboard

            val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            try{
                // currentFocus may be null, giving a null token. Any exception is printed rather
                // than passed on.
                imm.hideSoftInputFromWindow(currentFocus?.getWindowToken(), 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Returning true consumes the touch event.
            true

        })
    }


    /**
     * Its View parameter matches the android:onClick handler signature; it only closes the screen.
     */
    fun onBack(v: View) {
        finish()
    }

}
