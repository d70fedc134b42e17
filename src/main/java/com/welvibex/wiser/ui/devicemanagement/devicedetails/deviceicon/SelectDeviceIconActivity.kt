package com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.deviceiconsetup.RecyclerViewAdapter
import com.welvibex.wiser.ui.deviceprovision.deviceiconsetup.SelectDeviceIconFragment

import kotlin.jvm.internal.Ref

/**
 * Log tag for SelectDeviceIconActivity, cut short as written.
 */
private const val TAG = "SelectDeviceIconActivit"

/**
 * Icon picker started with the current icon name ("icon") and its origin ("from"). A tap in the
 * grid stores the choice in DeviceHomeActivity._deviceIconName and broadcasts "ON_ICON_SELECT",
 * which DeviceNameFragment listens for during set-up. From device details ("deviceDetail") Next
 * saves the choice to the device; from any other origin Next only closes the screen.
 */
class SelectDeviceIconActivity : AppCompatActivity() {
    lateinit var deviceDetailIconViewModel: DeviceDetailsIconViewModel
    private var recyclerView: RecyclerView? = null
    private var editSearch: EditText? = null
    private var btnNext: Button? = null
    private var adapter: RecyclerViewAdapter? = null
    private var from: String = ""
    private var icon: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_select_device_icon)

        // A missing "from" becomes "", which counts as the set-up origin: Next only closes the
        // screen and Back never asks.
        from = intent.getStringExtra("from") ?: ""
        recyclerView = findViewById(R.id.recyclerView)
        editSearch = findViewById(R.id.editSearch)
        btnNext = findViewById(R.id.btnNext)

        val icons = SelectDeviceIconFragment.deviceIcons()
        // A missing "icon" extra matches none of the listed names, so this gives -1.
        val iconPosition = icons.indexOfFirst { it.text == intent.getStringExtra("icon") }
        // The starting choice is the given icon when it is one of the list, else none, so Next
        // never saves a choice left over from another screen.
        icon = if (iconPosition >= 0) icons[iconPosition].text else ""
        // The shared choice is reset to the starting choice; onBack compares against it to detect
        // an unsaved pick.
        DeviceHomeActivity._deviceIconName = icon

        adapter = SelectDeviceIconFragment.iconGrid(this, recyclerView, editSearch, icons, iconPosition)

        // The listener gets the origin in a mutable holder, set to the value read above.
        val fromRef = Ref.ObjectRef<String>()
        fromRef.element = from
        btnNext?.setOnClickListener(NextButtonClickListener(this, fromRef))
    }

    /**
     * From device details an unsaved new choice is confirmed before leaving; during set-up the
     * choice was already handed on when it was tapped, so the screen just closes.
     */
    fun onBack(v: View) {
        if (from == "deviceDetail" && DeviceHomeActivity._deviceIconName != icon) {
            showCustomDialog()
        } else {
            finish()
        }
    }

    /**
     * Yes leaves without saving and puts the starting choice back; Cancel only closes the dialog.
     */
    private fun showCustomDialog() {
        val dialogView: View =
            LayoutInflater.from(this).inflate(R.layout.layout_screen_common_popup, null, false)
        val btnOK = dialogView.findViewById<TextView>(R.id.txtOK)
        val btnCancel = dialogView.findViewById<TextView>(R.id.txtCancel)
        val txtContent = dialogView.findViewById<TextView>(R.id.textView23)
        val headerText = dialogView.findViewById<TextView>(R.id.textView21)
        txtContent.text = resources.getString(R.string.you_have_not_saved_your_changes)
        headerText.text = resources.getString(R.string.Alert_areYouSure)
        btnOK.text = resources.getString(R.string.Alert_Yes)

        val builder = AlertDialog.Builder(this@SelectDeviceIconActivity)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        alertDialog.show()
        btnOK.setOnClickListener {
            alertDialog.dismiss()
            // Putting the starting choice back undoes the unsaved tap for anything that later
            // reads _deviceIconName.
            DeviceHomeActivity._deviceIconName = icon
            finish()
        }
        // Cancel leaves the unsaved pick in place, so the next Back asks again.
        btnCancel.setOnClickListener(DismissDialogClickListener(alertDialog))
    }
}
