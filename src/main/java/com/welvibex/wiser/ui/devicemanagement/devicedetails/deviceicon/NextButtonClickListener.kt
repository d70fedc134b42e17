/*
 * Handles a click by branching on the shared string reference: for "deviceDetail" with a
 * connection available, it gets the view model from the activity, initialises it with the stored
 * icon name and observes its task; without a connection it shows an error popup; any other value
 * finishes the activity.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon

import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.util.CommonFunc
import kotlin.jvm.internal.Ref

internal class NextButtonClickListener(internal val activity: SelectDeviceIconActivity, private val from: Ref.ObjectRef<String>) : View.OnClickListener {

    override fun onClick(view: View) {
        Log.e("DeviceName is ", "btnNext " + DeviceHomeActivity._deviceIconName)

        // The Ref is read at click time, so a value set after construction still decides the
        // branch.
        if (from.element == "deviceDetail") {
            if (CommonFunc.internetIsConnected(activity)) {
                activity.deviceDetailIconViewModel = ViewModelProviders.of(activity).get(DeviceDetailsIconViewModel::class.java)
                // The !! throws if DeviceHomeActivity._deviceIconName is still null.
                activity.deviceDetailIconViewModel.init(DeviceHomeActivity._deviceIconName!!, activity)
                val deviceIconTask = activity.deviceDetailIconViewModel.getDeviceIconTask()
                // The observer receives this listener, which exposes the activity to it.
                deviceIconTask?.observe(activity, DeviceIconTaskObserver(this))
            } else {
                CommonFunc.errorpopup(activity, "", activity.resources.getString(R.string.Internet_issue_msg))
            }
        } else {
            activity.finish()
        }

    }
}
