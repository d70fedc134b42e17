/*
 * Provides a click listener that dismisses the AlertDialog it was built with.
 */
package com.welvibex.wiser.ui.home.view

import android.app.AlertDialog
import android.view.View

internal class AlertDialogDismissListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
