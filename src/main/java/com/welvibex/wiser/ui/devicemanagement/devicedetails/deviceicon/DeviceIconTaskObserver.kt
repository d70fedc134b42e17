package com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon

import androidx.lifecycle.Observer
import com.welvibex.wiser.util.CommonFunc

/**
 * Reacts to the result of saving the device icon: "Success" closes the icon screen, any other
 * result is shown as an error and the screen stays open for another try.
 */
internal class DeviceIconTaskObserver(private val listener: NextButtonClickListener) : Observer<String> {

    /**
     * A null value is not "Success", so it reaches the error popup with a null message.
     */
    override fun onChanged(value: String?) {
        if (value == "Success") {
            listener.activity.finish()
        } else {
            CommonFunc.errorpopup(listener.activity, "", value)
        }
    }
}
