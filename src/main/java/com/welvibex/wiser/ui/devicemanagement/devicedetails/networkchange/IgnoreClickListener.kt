/*
 * A click listener with an empty body; clicks on the view it is attached to have no effect.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.view.View

val IgnoreClickListener = View.OnClickListener {

}
