/*
 * Shows a password-reset screen opened with a token in the "DTK" intent extra, and submits the
 * typed and confirmed password through DeepLinkResetViewModel. One TextWatcher serves both fields:
 * it enables the reset button only when both hold text and colours each field's border. Each
 * button press pushes the current field values and token into the ViewModel, then observes the
 * LiveData it returns. "Success" shows a toast and restarts MainActivity in a cleared task; any
 * other string is shown in an error popup, and the eye icons switch each field between masked and
 * plain text.
 */
package com.welvibex.wiser.ui.deeplinkresetpasword

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.view.View
import android.view.Window
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.MainActivity
import com.welvibex.wiser.util.CommonFunc

class DeepLinkResetActivity : AppCompatActivity() {
    private var btnResetpw: Button? = null
    private var editConNewpw: EditText? = null
    private var imgeye1: ImageView? = null
    private var imgeye2: ImageView? = null
    private var editNewpw: EditText? = null
    /**
     * Read once in onCreate; if the extra is absent it stays null, and token.toString() later
     * hands the model the text "null".
     */
    private var token: String? = null
    internal lateinit var deepLinkResetViewModel: DeepLinkResetViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_deeplink_resetpassword)
        token=intent.getStringExtra("DTK")
        initView()
    }

     /**
      * True only when both fields are non-empty. Lengths here are untrimmed, so a field of only
      * spaces counts as filled, yet after trimming on submit it reaches the model as empty and
      * gets the enter-password message.
      */
     private fun fieldsFilled():Boolean{
         if (editConNewpw!!.length() > 0) {
             if (editNewpw!!.length() > 0) {
                return true
             }
         }
         return false
    }

    private fun initView() {

        btnResetpw = findViewById(R.id.btnResetpw)
        editNewpw = findViewById(R.id.editNewpw)
        editConNewpw = findViewById(R.id.editConNewpw)
        // Both fields share one watcher, which has to work out for itself which field changed.
        editNewpw?.addTextChangedListener(textWatcher)
        editConNewpw?.addTextChangedListener(textWatcher)
        imgeye1 = findViewById(R.id.imgeye1)
        imgeye2 = findViewById(R.id.imgeye2)

        btnResetpw?.setOnClickListener {
            // ViewModelProviders.of returns the same ViewModel for this Activity on every press,
            // so only the first press creates it.
            deepLinkResetViewModel = ViewModelProviders.of(this@DeepLinkResetActivity).get(DeepLinkResetViewModel::class.java)
            // Values are trimmed, so "abc " and "abc" compare equal in the model. Each init call
            // builds a new LiveData, so the observer below attaches to this press's result only.
            deepLinkResetViewModel.init(editNewpw?.text.toString().trim(), editConNewpw?.text.toString().trim(), token.toString(), this@DeepLinkResetActivity)
            // A validation message is set synchronously before this observe call, but LiveData
            // still delivers its current value once the Activity is started. Errors therefore
            // appear just as the later network result does.
            deepLinkResetViewModel.getDeepLinkResetTask()?.observe(this@DeepLinkResetActivity, Observer {
                if (it == "Success") {
                    Toast.makeText(this@DeepLinkResetActivity, resources.getString(R.string.pwd_change_success), Toast.LENGTH_LONG).show()
                    val intent = Intent(this@DeepLinkResetActivity, MainActivity::class.java)
                    // Clearing the task removes this screen from the back stack, so Back from
                    // MainActivity does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)

                }else{
                    CommonFunc.errorpopup(this@DeepLinkResetActivity, "", it)
                }
            })
        }

        imgeye1?.setOnClickListener {
            // The cursor position is saved before the transformation changes and restored
            // afterwards.
            val selection = editNewpw?.selectionStart
            // Each tap flips the field between the masked singleton and plain text and swaps the
            // icon to match.
            if (editNewpw?.transformationMethod == PasswordTransformationMethod.getInstance()) {
                imgeye1?.setImageResource(R.drawable.eye_open_icon)
                //Show Password
                editNewpw?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                imgeye1?.setImageResource(R.drawable.eye_close_icon)
                //Hide Password
                editNewpw?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            if (selection != null) {
                editNewpw?.setSelection(selection)
            }

        }

        // Same toggle as imgeye1, applied to the confirmation field.
        imgeye2?.setOnClickListener {
            val selection = editConNewpw?.selectionStart
            if (editConNewpw?.transformationMethod == PasswordTransformationMethod.getInstance()) {
                imgeye2?.setImageResource(R.drawable.eye_open_icon)
                //Show Password
                editConNewpw?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                imgeye2?.setImageResource(R.drawable.eye_close_icon)
                //Hide Password
                editConNewpw?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            if (selection != null) {
                editConNewpw?.setSelection(selection)
            }

        }


    }
    /**
     * Closes the screen without submitting anything.
     */
    fun onCancel(v: View) {
        finish()
    }


    /**
     * Runs on every edit of either field, so the button state changes only after a change and not
     * when the screen is created.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Disabling also drops the alpha to half, so the button looks inactive.
            if (fieldsFilled()) {
                btnResetpw?.isClickable = true
                btnResetpw?.setEnabled(true)
                btnResetpw?.alpha = 1F
            } else {

                btnResetpw?.isClickable = false
                btnResetpw?.setEnabled(false)
                btnResetpw?.alpha = 0.5F
            }
            // Finds the field that changed by matching the hash code of the changed text against
            // each field's current text. The first match wins, so the confirmation field is
            // checked first. A non-empty field gets a green border and an empty one a grey border.
            when (s?.hashCode()) {
                editConNewpw?.text?.hashCode() -> if (editConNewpw!!.length() > 0) {
                    editConNewpw?.setBackgroundResource(R.drawable.edittext_border_green)

                } else {
                    editConNewpw?.setBackgroundResource(R.drawable.edittext_border_grey)

                }
                editNewpw?.text?.hashCode() -> if (editNewpw!!.length() > 0) {
                    editNewpw?.setBackgroundResource(R.drawable.edittext_border_green)

                } else {
                    editNewpw?.setBackgroundResource(R.drawable.edittext_border_grey)

                }
            }


        }

        override fun afterTextChanged(s: Editable?) {

        }

    }
}
