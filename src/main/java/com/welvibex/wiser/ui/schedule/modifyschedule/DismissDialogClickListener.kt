/*
 * Closes the given dialog when its view is clicked, and does nothing else.
 */
package com.welvibex.wiser.ui.schedule.modifyschedule

import android.app.AlertDialog
import android.view.View

internal class DismissDialogClickListener(val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
