/*
 * Dismisses the dialog it was given on any click; the password popup uses it for its cancel text.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.app.AlertDialog
import android.view.View

class DismissDialogClickListener(val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }

}
