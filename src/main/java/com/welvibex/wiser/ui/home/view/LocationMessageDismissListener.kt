/*
 * Provides a dialog button listener that builds a dialog from the held builder and dismisses that
 * newly created dialog.
 */
package com.welvibex.wiser.ui.home.view

import android.app.AlertDialog
import android.content.DialogInterface

internal class LocationMessageDismissListener(private val alertDialogBuilder:AlertDialog.Builder) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        alertDialogBuilder.create().dismiss()
    }

}
