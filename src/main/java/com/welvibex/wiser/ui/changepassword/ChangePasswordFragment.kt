/*
 * Shows a screen where the user enters a current password, a new one and a repeat of it, and sends
 * them for a change through ChangePasswordViewModel. onAttach requires the host activity to be a
 * MenuPressedListener, onCreateView inflates the layout, and initViews looks up the views and
 * wires every listener. One shared TextWatcher on all three fields enables the submit button only
 * while each field has text, and it tints the border of the field being edited. A tap on the
 * button checks connectivity, shows a spinner, passes the three texts to the view model and turns
 * the observed result string into a popup.
 */
package com.welvibex.wiser.ui.changepassword

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.home.MenuPressedListener
import com.welvibex.wiser.util.CommonFunc

private const val TAG = "ChangePasswordFragment"

/**
 * View fields stay null until onCreateView has run initViews, yet fieldsFilled and the watcher
 * dereference the three text fields with !!, so both must only run after inflation.
 */
class ChangePasswordFragment : Fragment() {
    /**
     * Assigned only inside the submit click handler, so reading it before the first tap throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var changePasswordViewModel: ChangePasswordViewModel

    var menuPressedListener: MenuPressedListener? = null

    private var rootView: View? = null

    private var editOldpw: EditText? = null
    private var editNewpw: EditText? = null
    private var editRepeatpw: EditText? = null
    private var btnChangepw: Button? = null
    private var imgcpw1: ImageView? = null
    private var imgcpw2: ImageView? = null
    private var imgcpw3: ImageView? = null
    private var constraintLayout: ConstraintLayout? = null
    private var progress_circular: ProgressBar? = null
    private var token: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity itself becomes the listener; any other host makes attach fail with a
        // RuntimeException whose message is the context's toString.
        menuPressedListener = if (context is MenuPressedListener) {
            context
        } else {
            throw RuntimeException(context.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_screen_changepassword, container, false)
        initViews()
        return rootView
    }

    private fun fieldsFilled(): Boolean {
        // True only when each of the three fields holds at least one character, so lengths 3, 0
        // and 5 give false; spaces count as text.
        return if (editOldpw!!.length() > 0 && editNewpw!!.length() > 0 && editRepeatpw!!.length() > 0) {
            true
        } else false
    }

    private fun initViews() {
        editOldpw = rootView?.findViewById(R.id.editOldpw)
        editNewpw = rootView?.findViewById(R.id.editNewpw)
        editRepeatpw = rootView?.findViewById(R.id.editRepeatpw)
        // The watcher fires on every keystroke and calls fieldsFilled(), which dereferences all
        // three fields, so the lookups above must finish before any text can change.
        editNewpw?.addTextChangedListener(textWatcher)
        editOldpw?.addTextChangedListener(textWatcher)
        editRepeatpw?.addTextChangedListener(textWatcher)
        btnChangepw = rootView?.findViewById(R.id.btnChangepw)
        constraintLayout = rootView?.findViewById(R.id.constraintLayout)
        imgcpw1 = rootView?.findViewById(R.id.imgcpw1)
        imgcpw2 = rootView?.findViewById(R.id.imgcpw2)
        imgcpw3 = rootView?.findViewById(R.id.imgcpw3)
        progress_circular = rootView?.findViewById(R.id.progress_circular)
        token = CommonFunc.getstringvaluefromkey(activity, "TK")
        btnChangepw?.setOnClickListener {
            // Without a connection nothing is sent, and an error popup with an empty title is
            // shown instead.
            if (CommonFunc.internetIsConnected(requireActivity())) {

                progress_circular?.visibility = View.VISIBLE
                // ViewModelProviders.of(this) scopes the model to this fragment, so repeated taps
                // get the same instance back from the provider.
                changePasswordViewModel =
                    ViewModelProviders.of(this).get(ChangePasswordViewModel::class.java)

                // The three texts are passed as typed, in the order old, new, repeat, with the
                // fragment as the last argument.
                changePasswordViewModel.init(
                    editOldpw?.text.toString(),
                    editNewpw?.text.toString(),
                    editRepeatpw?.text.toString(), this
                )

                // The result is observed with this fragment's view as lifecycle owner, so a result
                // that comes after the user left the screen is not shown.
                changePasswordViewModel.getChangePasswordTask()
                    ?.observe(viewLifecycleOwner, Observer {
                        // The spinner is hidden for every result before the code branches on it.
                        progress_circular?.visibility = View.INVISIBLE
                        // Only the exact string "Success" counts as success; "Invalid Password"
                        // maps to a fixed localized message, and any other string is shown word
                        // for word as the popup body.
                        if (it.equals("Success")) {
                            CommonFunc.alertpopupchangepassword(
                                requireActivity(),
                                resources.getString(R.string.text_title_changepw),
                                resources.getString(R.string.change_password)
                            )

                        } else {
                            Log.d(TAG, "initViews: it : $it")
                            if (it == "Invalid Password") {
                                CommonFunc.errorpopup(
                                    activity,
                                    resources.getString(R.string.Alert_Error),
                                    resources.getString(R.string.invalid_pwd_curr)
                                )
                            } else {
                                CommonFunc.errorpopup(
                                    activity,
                                    resources.getString(R.string.text_title_changepw),
                                    it
                                )
                            }
                        }
                    })

            } else {
                CommonFunc.errorpopup(
                    activity,
                    "",
                    resources.getString(R.string.Internet_issue_msg)
                )
            }
        }
        imgcpw1?.setOnClickListener {
            // The selection start is saved before the swap and put back after it, so the cursor
            // stays where it was.
            val cursorPosition: Int? = editOldpw?.getSelectionStart()
            // Comparing against the PasswordTransformationMethod singleton tells whether the field
            // is masked now; any other method, or none, is treated as visible, so the next tap
            // masks it. The open eye icon marks visible text.
            if (editOldpw?.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                imgcpw1?.setImageResource(R.drawable.eye_open_icon)
                editOldpw?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                imgcpw1?.setImageResource(R.drawable.eye_close_icon)
                editOldpw?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
            cursorPosition?.also { editOldpw?.setSelection(it) }
        }
        // Same toggle for the new-password field and its icon.
        imgcpw2?.setOnClickListener {
            val cursorPosition: Int? = editNewpw?.getSelectionStart()
            if (editNewpw?.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                imgcpw2?.setImageResource(R.drawable.eye_open_icon)
                editNewpw?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                imgcpw2?.setImageResource(R.drawable.eye_close_icon)
                editNewpw?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
            cursorPosition?.also { editNewpw?.setSelection(it) }
        }
        // Same toggle for the repeat field and its icon.
        imgcpw3?.setOnClickListener {
            val cursorPosition: Int? = editRepeatpw?.getSelectionStart()
            if (editRepeatpw?.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                imgcpw3?.setImageResource(R.drawable.eye_open_icon)
                editRepeatpw?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                imgcpw3?.setImageResource(R.drawable.eye_close_icon)
                editRepeatpw?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
            cursorPosition?.also { editRepeatpw?.setSelection(it) }
        }
        // A touch on the background hides the keyboard; returning true consumes the touch.
        constraintLayout?.setOnTouchListener { v, event ->
            val inputMethodManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hide the keyboard of the focused view, if any
            try {
                // currentFocus may be null, which passes a null token; any exception is printed
                // instead of ending the touch handling.
                inputMethodManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        }
    }

    /**
     * One watcher instance serves all three fields, so on each change it has to work out which
     * field s belongs to.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // With all fields filled the button is clickable, enabled and fully opaque; otherwise
            // it is disabled and drawn at half alpha.
            if (fieldsFilled()) {
                btnChangepw?.setClickable(true)
                btnChangepw?.setEnabled(true)
                btnChangepw?.setAlpha(1F)


            } else {
                btnChangepw?.setClickable(false)
                btnChangepw?.setEnabled(false)
                btnChangepw?.setAlpha(0.5F)
            }
            // The source field is found by comparing the hash of s with the hash of each field's
            // current text, checked in the order old, new, repeat; the first match gets a green
            // border if it is non-empty and a grey one if it is empty.
            if (s.hashCode() == editOldpw?.text.hashCode()) {
                if (editOldpw!!.length() > 0) {
                    editOldpw?.setBackgroundResource(R.drawable.edittext_border_green)
                } else {
                    editOldpw?.setBackgroundResource(R.drawable.edittext_border_grey)
                }
            } else if (s.hashCode() == editNewpw?.text.hashCode()) {
                if (editNewpw!!.length() > 0) {
                    editNewpw?.setBackgroundResource(R.drawable.edittext_border_green)
                } else {
                    editNewpw?.setBackgroundResource(R.drawable.edittext_border_grey)
                }
            } else if (s.hashCode() == editRepeatpw?.text.hashCode()) {
                if (editRepeatpw!!.length() > 0) {
                    editRepeatpw?.setBackgroundResource(R.drawable.edittext_border_green)
                } else {
                    editRepeatpw?.setBackgroundResource(R.drawable.edittext_border_grey)
                }
            }
        }

        // The before and after callbacks do nothing; all the work happens in onTextChanged.
        override fun afterTextChanged(s: Editable?) {}
    }
}
