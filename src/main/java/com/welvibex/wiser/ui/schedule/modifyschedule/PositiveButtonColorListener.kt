package com.welvibex.wiser.ui.schedule.modifyschedule

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color

// Colors the positive button's text once the popup is shown.
internal class PositiveButtonColorListener(val alertDialog: AlertDialog) : DialogInterface.OnShowListener {
    /**
     * The button exists only after the dialog is shown, so the color is set here rather than at
     * build time.
     */
    override fun onShow(dialogInterface: DialogInterface) {
        // This runs on every show, so a dialog shown again keeps the color. parseColor throws on a
        // malformed string.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#42B4E6"))
    }
}
