/*
 * Shows a login screen that takes an email and a password, shows a progress dialog and passes the
 * trimmed values to LoginViewModel, then reacts to the result string its LiveData emits. The login
 * button is enabled only while both fields hold text, and each field's border turns green or grey
 * as it fills or empties. When the result is "Success", the remembered credentials in the "Test"
 * preferences are saved or blanked, and HomeScreenActivity starts in a fresh task; any other
 * result appears as an error popup. initView wires every view and listener after the layout is
 * set, and it refills the fields from remembered credentials at startup. The rememberUser flag,
 * toggled by tapping the unchecked image, decides whether saveRemUser stores the typed text or
 * empty strings.
 */
package com.welvibex.wiser.ui.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.ui.resetpassword.ForgotPasswordActivity
import com.welvibex.wiser.util.CommonFunc

class LoginActivity : AppCompatActivity() {

    /**
     * Checked only with == true or == false, so null counts as not remembered when saving and
     * becomes false on the next toggle.
     */
    private var rememberUser: Boolean? = false

    var activity: Activity? = null
    private var imgCheckedPp: ImageView? = null
    private var imgUnCheckedPp: ImageView? = null

    private var editEmail: EditText? = null
    private var editPassword: EditText? = null
    lateinit var shared: SharedPreferences

    private var btnLogin: Button? = null
    private var txtForgotPassword: TextView? = null


    private var constraintLayout: ConstraintLayout? = null

    private var imgPwd: ImageView? = null
    internal lateinit var loginViewModel: LoginViewModel

    /**
     * Counts untrimmed characters, so a field holding only spaces counts as filled even though
     * init then receives an empty trimmed value.
     */
    private fun fieldsFilled(): Boolean {
        return if (editEmail!!.length() > 0 && editPassword!!.length() > 0) true else false
    }

    /**
     * Both fields share this watcher, so every keystroke in either field re-evaluates the button
     * state from both fields together.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // The enabled button is fully opaque, and the disabled one is dimmed to 0.6 alpha so
            // the user can see it is inactive.
            if (this@LoginActivity.fieldsFilled()) {
                if (btnLogin != null) btnLogin!!.isClickable = true
                if (btnLogin != null) btnLogin!!.isEnabled = true
                if (btnLogin != null) btnLogin!!.alpha = 1.0f
            } else {
                if (btnLogin != null) btnLogin!!.isClickable = false
                if (btnLogin != null) btnLogin!!.isEnabled = false
                if (btnLogin != null) btnLogin!!.alpha = 0.6f
            }
            // The edited field is identified by comparing the text's hash code
            if ((s?.hashCode() ?: 0) == (editEmail?.text?.hashCode() ?: 0)) {
                // The border is green while the field has text and grey once it is emptied.
                if (editEmail!!.length() > 0) {
                    editEmail?.setBackgroundResource(R.drawable.edittext_border_green)
                } else editEmail?.setBackgroundResource(R.drawable.edittext_border_grey)
            } else if ((s?.hashCode() ?: 0) == (editPassword?.text?.hashCode() ?: 0)) {
                if (editPassword!!.length() > 0) {
                    editPassword?.setBackgroundResource(R.drawable.edittext_border_green)
                } else editPassword?.setBackgroundResource(R.drawable.edittext_border_grey)
            }


        }

        override fun afterTextChanged(s: Editable?) {

        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_login)
        // initView runs after setContentView because its findViewById calls need the inflated
        // layout.
        initView()

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        activity = this
        btnLogin = findViewById(R.id.btnLogin)
        txtForgotPassword = findViewById(R.id.txtForgotPassword)
        editEmail = findViewById(R.id.editEmail)
        editEmail?.addTextChangedListener(textWatcher)
        editPassword = findViewById(R.id.editPassword)
        editPassword?.addTextChangedListener(textWatcher)
        imgPwd = findViewById(R.id.imgPwd)
       // This single dialog is captured by the login click handler, so every tap shows and
       // dismisses the same instance.
       var progressDialog= ProgressDialogAyla()
        constraintLayout = findViewById(R.id.constraintLayout)
        imgUnCheckedPp = findViewById(R.id.imgUnCheckedPp)
        imgCheckedPp = findViewById(R.id.imgCheckedPp)
        // Only the unchecked image has a listener; each tap flips rememberUser and shows or hides
        // the checked image drawn over it.
        imgUnCheckedPp?.setOnClickListener {
            if (rememberUser == false) {
                rememberUser = true
                imgCheckedPp?.visibility = View.VISIBLE
            } else {
                rememberUser = false
                imgCheckedPp?.visibility = View.INVISIBLE
            }
        }
        btnLogin?.setOnClickListener {
            // When connectivity is missing, only the popup is shown, and neither the view model
            // nor the progress dialog is touched.
            if(!CommonFunc.isInternetWorking(this@LoginActivity)){
                CommonFunc.errorpopup(this@LoginActivity,"",resources.getString(R.string.Internet_issue_msg))
            }else{
                progressDialog.show(this)
                loginViewModel = ViewModelProviders.of(this@LoginActivity).get(LoginViewModel::class.java)
                loginViewModel.init(
                    editEmail?.text.toString().trim(),
                    editPassword?.text.toString().trim(),
                    this
                )
                // The exact string "Invalid email or password." is swapped for a localized
                // message, and any other non-success text is shown as it arrived.
                loginViewModel.getLoginTask()?.observe(this,Observer<String>{
                    Log.e("loginManager ","View $it")
                    progressDialog.dismiss()
                    if(it.equals("Success")){
                        // Remember-me on stores the current field text, while off overwrites both
                        // stored values with empty strings so the next start leaves the fields
                        // blank.
                        if(rememberUser == true) {
                            saveRemUser(true)
                        }else{
                            saveRemUser(false)
                        }
                        val intent= Intent(this, HomeScreenActivity::class.java)
                        // Clearing the task removes this screen from the back stack, so pressing
                        // back on the home screen does not return here.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }else if(it.equals("Invalid email or password.")){
                        CommonFunc.errorpopup(this@LoginActivity,"",resources.getString(R.string.invalid_password))
                    }else CommonFunc.errorpopup(this@LoginActivity,"",it)
                })
            }

        }
        txtForgotPassword?.setOnClickListener{
            Log.e("Forgorpassword ","clicked ")
            val intent= Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)
        }



        imgPwd?.setOnClickListener {
            // Changing the transformation method can move the cursor, so the selection is saved
            // here and restored afterwards.
            val selectedPosition = editPassword?.selectionStart
            // The comparison is against the shared password instance; while it is active the
            // eye-open icon is shown and the text becomes visible.
            if (editPassword?.transformationMethod == PasswordTransformationMethod.getInstance()) {
                imgPwd?.setImageResource(R.drawable.eye_open_icon)
                editPassword?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                imgPwd?.setImageResource(R.drawable.eye_close_icon)
                editPassword?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            selectedPosition?.let { editPassword?.setSelection(it) }

        }

        // A touch on the background hides the keyboard for whichever view has focus, and returning
        // true consumes the touch.
        constraintLayout?.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val inputMethodManager =
                    getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                try {
                    inputMethodManager.hideSoftInputFromWindow(
                        currentFocus?.windowToken, 0
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return true
            }
        })

        // Must be assigned before getRemUser and before any saveRemUser call, or the lateinit
        // access throws.
        shared = getSharedPreferences("Test", Context.MODE_PRIVATE)
        getRemUser()
    }


     /**
      * apply writes asynchronously, so the new values are visible in memory at once but may reach
      * disk later.
      */
     fun saveRemUser(state: Boolean) {
         val editor = shared.edit()
         if (state == true) {
             editor.putString("userName", editEmail?.text.toString())
             editor.putString("userPassword", editPassword?.text.toString())
         } else {
             editor.putString("userName", "")
             editor.putString("userPassword", "")
         }
         editor.apply()

    }
    private fun getRemUser() {

        // Missing keys fall back to an empty string, which getRemUser treats as nothing
        // remembered.
        val name = shared.getString("userName","").toString()
        val password = shared.getString("userPassword","").toString()
        // Setting the text fires the shared watcher, so a remembered email and password enable the
        // login button right away.
        if(!name.equals("")) {
            rememberUser = true
            imgCheckedPp?.visibility = View.VISIBLE
            editEmail?.setText(name)
            editPassword?.setText(password)

        }
    }


    /**
     * Closes this screen by finishing the activity.
     */
    fun onBack(v: View) {
        finish()
    }

}
