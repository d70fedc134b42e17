/*
 * Declares a section that exposes a list of child items of type C.
 */
package com.welvibex.wiser.ui.devicemanagement.devicesection

interface Section<C> {

    val childItems: List<C>

}
