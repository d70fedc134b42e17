/*
 * Requires the hosting context to implement DeviceNavigation and keeps it for subclasses to
 * navigate with.
 */
package com.welvibex.wiser.ui.base

import android.content.Context
import androidx.fragment.app.Fragment
import com.welvibex.wiser.ui.deviceprovision.interfaces.DeviceNavigation

open class BaseFragment : Fragment() {
    var deviceNavigation: DeviceNavigation? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host fails at attach with a RuntimeException.
        when (context) {
            is DeviceNavigation -> deviceNavigation = context
            else -> throw RuntimeException(context.toString())
        }
    }

}
