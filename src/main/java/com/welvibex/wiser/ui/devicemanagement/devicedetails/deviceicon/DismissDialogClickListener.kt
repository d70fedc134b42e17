/*
 * Closes the AlertDialog given at construction whenever the view this listener is set on is
 * clicked.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon

import android.app.AlertDialog
import android.view.View

internal class DismissDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        alertDialog.dismiss()
    }
}
