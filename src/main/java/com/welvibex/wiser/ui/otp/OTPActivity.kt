/*
 * Runs a verification screen where the user types a token, taps verify, and sees a verifying,
 * verified or invalid status. The verify click reads the token field, shows the progress state,
 * hands the token to OTPViewModel and watches its otpTask for a result string. The result
 * "Success" leads to SuccessScreenActivity after a delay, and any other string shows the invalid
 * state and an error popup. The resend link sends the email from the "EM" intent extra to
 * OTPResendViewModel and pops up whatever it emits. Text watchers on the code fields and the token
 * field move focus, reset the status panel and enable or disable the button.
 */
package com.welvibex.wiser.ui.otp

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.SuccessScreenActivity
import com.welvibex.wiser.util.CommonFunc

/**
 * Views are looked up once in initView and kept in nullable fields, so each access goes through ?.
 * and a view missing from the layout makes that step do nothing instead of failing.
 */
class OTPActivity : AppCompatActivity() {
    private var editOtp1: EditText? = null
    private var editOtp2: EditText? = null
    private var editOtp3: EditText? = null
    private var editOtp4: EditText? = null
    private var editOtp5: EditText? = null
    private var editOtp6: EditText? = null
    private var editOtp7: EditText? = null
    private var editOtp8: EditText? = null
    private var editToken: EditText? = null
    private var btnVerify: Button? = null
    private var constraintLayout: ConstraintLayout? = null
    private var progressBar: ProgressBar? = null
    private var imgVerify: ImageView? = null
    private var constraintlayoutparent: ConstraintLayout? = null
    /**
     * Both view models are assigned only inside click listeners, so reading either one before its
     * first click throws UninitializedPropertyAccessException.
     */
    internal lateinit var otpViewModel: OTPViewModel
    internal lateinit var otpResendViewModel: OTPResendViewModel
    private var txtVerify: TextView? = null
    /**
     * token is written only by readToken, and email only from the intent extra; both stay null
     * until then.
     */
    var token: String? = null
    var email: String? = null
    private var txtregemail: TextView? = null
    private var txtresendotp: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_otp1)

        initView()


    }

    private fun initView() {
        editOtp1 = findViewById(R.id.editOtp1)
        editOtp2 = findViewById(R.id.editOtp2)
        editOtp3 = findViewById(R.id.editOtp3)
        editOtp4 = findViewById(R.id.editOtp4)
        editOtp5 = findViewById(R.id.editOtp5)
        editOtp6 = findViewById(R.id.editOtp6)
        editOtp7 = findViewById(R.id.editOtp7)
        editOtp8 = findViewById(R.id.editOtp8)
        editToken = findViewById(R.id.editToken)
        txtregemail = findViewById(R.id.txtregemail)

        constraintLayout = findViewById(R.id.constraintLayout)
        constraintlayoutparent =findViewById(R.id.constraintlayoutparent)
        progressBar = findViewById(R.id.progressBar)
        imgVerify = findViewById(R.id.imgVerify)
        txtVerify = findViewById(R.id.txtVerify)
        // Starts the screen with the status panel gone and the button visible; it must come after
        // the views it touches are found.
        showInputState()

        // getStringExtra returns null when the starting intent did not put "EM".
        email =intent.getStringExtra("EM");
        Log.e("OTPActivity ","Email " +email)
        txtregemail?.setText(email)

        // The watchers are attached before btnVerify is looked up; they read btnVerify only when
        // text later changes, by which point it is set.
        watchCodeFields()
        btnVerify = findViewById(R.id.btnVerify)
        txtresendotp = findViewById(R.id.txtresendotp)

        btnVerify?.setOnClickListener(View.OnClickListener {

            readToken();
            // Shows the progress state before the request starts. The observer below later
            // replaces it with showVerifiedState or showInvalidState.
            showVerifyingState();

            otpViewModel = ViewModelProviders.of(this).get(OTPViewModel::class.java)
            // token is always a non-null string here, because readToken assigns it just above.
            // An empty field gives an empty token, which is only prevented by the editToken
            // watcher keeping the button disabled.
            otpViewModel.init(token.toString(), this)
            // ViewModelProviders.of(this) returns the same OTPViewModel on every click, and init
            // is called on it again; each observer is tied to this activity's lifecycle and is
            // removed when the activity is destroyed.
            otpViewModel.otpTask?.observe(this, Observer<String> {
                // Only the exact string "Success" counts as verified; any other emitted string,
                // such as a server message, takes the invalid branch.
                if (it == "Success") {
                    showVerifiedState()

                    // Handler() binds to the current thread's looper, the main one here; the 3000
                    // ms delay keeps the verified state on screen for three seconds. This activity
                    // is not finished, so it stays on the back stack.
                    Handler().postDelayed({
                        startActivity(Intent(this,
                            SuccessScreenActivity::class.java))
                    }, 3000);

                } else {
                    showInvalidState()
                    // The emitted string itself becomes the popup text.
                    CommonFunc.errorpopup(this,"",it)
                }
            })
        })

        txtresendotp?.setOnClickListener(View.OnClickListener {
            otpResendViewModel = ViewModelProviders.of(this).get(OTPResendViewModel::class.java)
            // If no "EM" extra was given, email is null and toString() passes the four-letter text
            // "null".
            otpResendViewModel.init(email.toString(), this)
            otpResendViewModel.getresendOtpTask()?.observe(this, Observer<String> {

            // Every emitted value, success or failure, goes to the same popup.
            com.welvibex.wiser.util.CommonFunc.errorpopup(this,"", it)

            })
        })

        // Touching the background hides the keyboard; returning true consumes the touch so it goes
        // no further.
        constraintlayoutparent?.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            try {
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        })

        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24; older
        // devices use the one-argument form. Both build the prompt text followed by the resend
        // text in bold, colored font.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtresendotp?.setText(
                Html.fromHtml(
                    resources.getString(R.string.Did_not_receive_code)+
                            " <b><font color='#00A9E0'>" +resources.getString(R.string.txt_resend_the_mail)+"</font></b>",
                    Html.FROM_HTML_MODE_LEGACY)
            )
        } else {
            txtresendotp?.setText(Html.fromHtml(
                resources.getString(R.string.Did_not_receive_code)+
                        " <b><font color='#00A9E0'>" +resources.getString(R.string.txt_resend_the_mail)+"</font></b>")
            )
        }
    }

    /**
     * Hides the button and shows the spinner so a second tap cannot start another request while
     * one is pending.
     */
    fun showVerifyingState() {
        constraintLayout?.setVisibility(ConstraintLayout.VISIBLE);
        btnVerify?.setVisibility(ConstraintLayout.INVISIBLE);
        progressBar?.setVisibility(ProgressBar.VISIBLE);
        imgVerify?.setVisibility(ImageView.INVISIBLE);

        txtVerify?.text = resources.getString(R.string.OTP_Verifying)
    }

    /**
     * Replaces the spinner with the verify drawable; the button stays hidden, so the screen waits
     * for the delayed navigation.
     */
    fun showVerifiedState() {
        constraintLayout?.setVisibility(ConstraintLayout.VISIBLE);
        btnVerify?.setVisibility(ConstraintLayout.INVISIBLE);
        progressBar?.setVisibility(ProgressBar.INVISIBLE);
        imgVerify?.setBackground(resources.getDrawable(R.drawable.verify))
        imgVerify?.setVisibility(ImageView.VISIBLE);

        txtVerify?.text = resources.getString(R.string.OTP_Verified)
    }

    /**
     * The button stays hidden here too; it comes back only when a watcher calls showInputState
     * after the user edits a field.
     */
    fun showInvalidState() {
        constraintLayout?.setVisibility(ConstraintLayout.VISIBLE);
        btnVerify?.setVisibility(ConstraintLayout.INVISIBLE);
        progressBar?.setVisibility(ProgressBar.INVISIBLE);
        imgVerify?.setBackground(resources.getDrawable(R.drawable.notverified))
        imgVerify?.setVisibility(ImageView.VISIBLE);
        txtVerify?.text = resources.getString(R.string.OTP_Invalid)
    }

    /**
     * Touches only the panel and the button; the spinner and image keep their last state but are
     * hidden along with the panel.
     */
    private fun showInputState() {
        constraintLayout?.setVisibility(ConstraintLayout.GONE);
        btnVerify?.setVisibility(ConstraintLayout.VISIBLE);
    }

    fun readToken() {
        // If editToken is null, text is null and toString() yields "null" rather than an empty
        // string.
        token = editToken?.text.toString()
    }


    /**
     * Each of the eight code fields moves focus to the next one when its text changes, so the
     * fields fill in order from editOtp1.
     */
    private fun watchCodeFields() {
        editOtp1?.requestFocus()
        editOtp1?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // onTextChanged fires for deletions as well as typing, so erasing a character also
            // moves focus forward. Any edit hides an earlier verified or invalid result.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showInputState()
                editOtp2?.requestFocus()
            }
        })

        editOtp2?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showInputState()
                editOtp3?.requestFocus()
            }
        })

        editOtp3?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showInputState()
                editOtp4?.requestFocus()
            }
        })

        editOtp4?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showInputState()
                editOtp5?.requestFocus()
            }
        })

        editOtp5?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showInputState()
                editOtp6?.requestFocus()
            }
        })

        editOtp6?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showInputState()
                editOtp7?.requestFocus()
            }
        })

        editOtp7?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showInputState()
                editOtp8?.requestFocus()
            }
        })

        editOtp8?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The last code field has no next field, so it only resets the panel.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showInputState()
            }
        })

        editToken?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Runs only after an edit, so until the first change the button keeps whatever
                // state the layout gives it. An empty field sets alpha to 0.5 to dim the disabled
                // button.
                if (editToken?.getText()!!.length > 0) {
                    btnVerify?.setClickable(true)
                    btnVerify?.setEnabled(true)
                    btnVerify?.setAlpha(1.0f)
                } else {
                    btnVerify?.setClickable(false)
                    btnVerify?.setEnabled(false)
                    btnVerify?.setAlpha(0.5f)
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Focus stays on the token field, and its border goes green while it holds text and
            // grey when it is emptied.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showInputState()
                editToken?.requestFocus()
                if (editToken!!.length() > 0) {
                    editToken?.setBackgroundResource(
                        R.drawable.edittext_border_green
                    )
                } else {
                    editToken?.setBackgroundResource(
                        R.drawable.edittext_border_grey
                    )

                }
            }
        })
    }

    /**
     * Finishes this activity and returns to whatever started it; the View parameter is not used.
     */
    fun onBack(v: View){
        finish();
    }
}
