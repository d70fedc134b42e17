package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.content.DialogInterface

/**
 * Click listener for alert dialog buttons that does nothing
 */
internal object AlertMsgClickListener : DialogInterface.OnClickListener {
    /**
     * Leaves dismissal to the dialog itself; no state changes when any button is pressed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
    }

}
