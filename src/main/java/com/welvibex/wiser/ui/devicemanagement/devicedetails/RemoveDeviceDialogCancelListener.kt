/*
 * Click listener that dismisses its AlertDialog; remove-device dialog's cancel button uses it.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.app.AlertDialog
import android.view.View

class RemoveDeviceDialogCancelListener(val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
