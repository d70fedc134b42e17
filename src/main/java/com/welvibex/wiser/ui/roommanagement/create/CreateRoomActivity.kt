/*
 * Screen for entering a new room name and submitting it. The submit button is enabled, and the
 * field gets a green border, only while the text is non-empty; touching the background hides the
 * keyboard. On submit, with a connection, it passes the trimmed name, the device list shared by
 * RoomListActivity and this activity to CreateRoomViewModel.init. It then observes roomNameTask:
 * "Success" closes the screen, and any other string is shown in an error popup. If the shared list
 * is null, the screen simply closes.
 */
package com.welvibex.wiser.ui.roommanagement.create

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.roommanagement.list.RoomListActivity
import com.welvibex.wiser.util.CommonFunc

private const val TAG = "CreateRoomActivity"

class CreateRoomActivity : AppCompatActivity() {
    private var constraintLayout :ConstraintLayout?=null
    internal lateinit var createRoomViewModel: CreateRoomViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_device_createroom)
        // These locals are captured by the listeners below, which read them after onCreate
        // returns.
        var editRoomname : EditText?=null
        var btnSubmit : Button?=null
        constraintLayout=findViewById(R.id.constraintLayout)
        editRoomname=findViewById(R.id.editRoomname)
        btnSubmit=findViewById(R.id.btnSubmit)

        // Until the first edit, the button keeps whatever state the layout gives it.
        editRoomname!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Example: deleting the last character leaves length 0, so the button is disabled
                // and dimmed to half alpha; typing one character restores full alpha.
                if (editRoomname!!.text!!.length > 0) {
                    btnSubmit?.isClickable = true
                    btnSubmit!!.isEnabled = true
                    btnSubmit?.alpha = 1.0f
                } else {
                    btnSubmit?.isClickable = false
                    btnSubmit!!.isEnabled = false
                    btnSubmit?.alpha = 0.5f
                }
                if (editRoomname!!.length() > 0) {
                    editRoomname?.setBackgroundResource(R.drawable.edittext_border_green)
                } else {
                    editRoomname?.setBackgroundResource(R.drawable.edittext_border_grey)
                }
            }
        })

        // Returning true consumes the touch, so the layout handles nothing further from it.
        constraintLayout?.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hide the keyboard when the background is touched
            try {
                // With no focused view, a null token is passed; any exception is only printed.
                imm.hideSoftInputFromWindow(
                        currentFocus?.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        })

        btnSubmit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Connectivity is checked on every tap; when offline, only the internet error
                // message is shown.
                if (!CommonFunc.internetIsConnected(this@CreateRoomActivity)) {

                    CommonFunc.errorpopup(
                            this@CreateRoomActivity,
                            "",
                            resources.getString(R.string.Internet_issue_msg)
                    )

                } else {
                    // Room creation needs the device list held statically by RoomListActivity;
                    // without it the screen closes and nothing is created.
                    if (RoomListActivity.arrayAylaDatum == null) {
                        finish()
                    } else {
                        // The ViewModel is scoped to this activity, so repeated taps call init
                        // again on the same instance.
                        createRoomViewModel = ViewModelProviders.of(this@CreateRoomActivity).get(CreateRoomViewModel::class.java)
                        createRoomViewModel.init(
                                editRoomname?.text.toString().trim(),
                                RoomListActivity.arrayAylaDatum,
                                this@CreateRoomActivity
                        )

                        // Each tap adds another observer tied to this activity's lifecycle; if
                        // roomNameTask is null, nothing is observed and the screen stays open.
                        createRoomViewModel.roomNameTask?.observe(
                                this@CreateRoomActivity,
                                object : Observer<String> {
                                    override fun onChanged(data: String) {
                                        // Only the exact string "Success" counts as success; any
                                        // other text is treated as an error message.
                                        if (data == "Success") {
                                            finish()
                                        } else {
                                            CommonFunc.errorpopup(this@CreateRoomActivity, "", data)
                                        }

                                    }
                                })
                    }
                }
            }
        })

    }
    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    fun onBack(v: View) {
        finish()
    }
}
