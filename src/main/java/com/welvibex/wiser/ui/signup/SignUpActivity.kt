/*
 * Runs the sign-up screen: it reads the form's fields when the button is pressed, hands the
 * trimmed values plus the stored country and terms state to SignUpViewModel.init, then observes
 * the LiveData that init leaves behind. Only the exact string "Success" moves on to OTPActivity;
 * any other posted text is shown in an error popup and the screen stays. The country dialog writes
 * both the shown name and saveCountry, and only saveCountry is sent to the model.
 */
package com.welvibex.wiser.ui.signup

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.about.privacy.Privacy
import com.welvibex.wiser.ui.otp.OTPActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc

private const val TAG = "SignUpActivity"

/**
 * Collects the new account's fields. SignUpModel checks them in order and shows the first failing
 * rule; a created account continues to OTPActivity, which reads the e-mail from the "EM" extra.
 */
class SignUpActivity : AppCompatActivity() {

    private var editFirstName: EditText? = null
    private var editLastName: EditText? = null
    private var editEmail: EditText? = null
    private var editPassword: EditText? = null
    private var editCountry: EditText? = null
    private var chkTerms: CheckBox? = null
    private var txtTerms: TextView? = null
    private var btnSignUp: Button? = null
    /**
     * Assigned only inside the sign-up click handler, after the network check, so reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var signUpViewModel: SignUpViewModel

    /**
     * Index into the country list and into CommonFunc.countryCloud, which share their order.
     */
    private var defaultCountry: Int = 0

    /**
     * Cloud value of the chosen country; empty until one is set, which the model reports.
     */
    private var saveCountry: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_signup)
        // Views are looked up in initView, so it has to follow setContentView or every
        // findViewById would return null.
        initView()
    }

    private fun initView() {
        editFirstName = findViewById(R.id.editFirstName)
        editLastName = findViewById(R.id.editLastName)
        editEmail = findViewById(R.id.editEmail)
        editPassword = findViewById(R.id.editPassword)
        editCountry = findViewById(R.id.editCountry)
        chkTerms = findViewById(R.id.chkTerms)
        txtTerms = findViewById(R.id.txtTerms)
        btnSignUp = findViewById(R.id.btnSignUp)

        editCountry?.setOnClickListener {
            showCustomCountryDialog()
        }

        txtTerms?.setOnClickListener {
            val intent = Intent(this, Privacy::class.java)
            intent.putExtra("title", resources.getString(R.string.term_of_use))
            // Any other value of defaultLanguage opens the default terms URL.
            if (CommonFunc.defaultLanguage == "fr") {
                intent.putExtra("url", CommonFunc.tc_fr)
            } else {
                intent.putExtra("url", CommonFunc.tc)
            }
            startActivity(intent)
        }

        btnSignUp?.setOnClickListener {
            // Offline, only the popup shows: no progress dialog opens and the model is not called.
            if (!CommonFunc.isInternetWorking(this@SignUpActivity)) {
                CommonFunc.errorpopup(this@SignUpActivity, "", resources.getString(R.string.Internet_issue_msg))
            } else {
                val progressDialog = ProgressDialogAyla()
                progressDialog.show(this)
                val email = editEmail?.text.toString().trim()
                // ViewModelProviders returns the same instance for this activity on each press, so
                // repeated presses reuse one SignUpViewModel and its SignUpModel.
                signUpViewModel = ViewModelProviders.of(this@SignUpActivity).get(SignUpViewModel::class.java)
                // The terms flag is passed as isChecked == true, so a null checkbox counts as
                // unchecked; the activity is passed so the model can read string resources.
                signUpViewModel.init(
                    editFirstName?.text.toString().trim(),
                    editLastName?.text.toString().trim(),
                    email,
                    editPassword?.text.toString().trim(),
                    saveCountry,
                    chkTerms?.isChecked == true,
                    this
                )
                // A failed check is already set when init returns, so it arrives at once; a valid
                // form answers when the sign-up call does.
                signUpViewModel.getSignUpTask()?.observe(this, Observer<String> {
                    // The progress dialog closes on any posted value, whether a check message, a
                    // server error or success.
                    progressDialog.dismiss()
                    if (it == "Success") {
                        val intent = Intent(this, OTPActivity::class.java)
                        // Passes the trimmed e-mail captured at press time, not a fresh read of
                        // the field.
                        intent.putExtra("EM", email)
                        startActivity(intent)
                    } else {
                        CommonFunc.errorpopup(this@SignUpActivity, "", it)
                    }
                })
            }
        }
    }

    /**
     * Same choice as the profile screen: the field shows the translated name, while saveCountry
     * keeps the cloud value at the same index. Only Set commits the choice.
     */
    private fun showCustomCountryDialog() {
        val promptsView: View = LayoutInflater.from(this).inflate(R.layout.layout_screen_country_list_popup, null, false)
        val set: Button = promptsView.findViewById(R.id.btnSet)
        val cancel: Button = promptsView.findViewById(R.id.btnCancel)
        val spinner: Spinner = promptsView.findViewById(R.id.spi_country)
        // The spinner choice is staged in tempPosition and tempCountry; starting them at
        // defaultCountry means pressing Set without moving the spinner recommits the current
        // choice.
        var tempPosition: Int = defaultCountry
        val items = arrayOf(
            resources.getString(R.string.canada),
            resources.getString(R.string.mexico),
            resources.getString(R.string.USA)
        )
        var tempCountry = items[defaultCountry]
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // Opens the spinner on the last committed country rather than the first entry.
        spinner.setSelection(defaultCountry)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                tempCountry = items[position]
                tempPosition = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val builder = AlertDialog.Builder(this)
        builder.setView(promptsView)
        // Set and Cancel are plain buttons in the inflated view, not dialog buttons, so each must
        // dismiss the dialog itself.
        val alert: AlertDialog = builder.create()
        alert.show()
        set.setOnClickListener {
            editCountry?.setText(tempCountry, TextView.BufferType.EDITABLE)
            defaultCountry = tempPosition
            // Example: choosing the second entry gives tempPosition 1, so Set shows the translated
            // Mexico name and stores CommonFunc.countryCloud[1].
            saveCountry = CommonFunc.countryCloud[tempPosition]
            alert.dismiss()
        }
        // Cancel leaves defaultCountry, saveCountry and the field unchanged, dropping whatever the
        // spinner staged.
        cancel.setOnClickListener { alert.dismiss() }
    }

    /**
     * Closes the screen; the View argument is not read.
     */
    fun onBack(v: View) {
        finish()
    }
}
