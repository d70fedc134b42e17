/*
 * Lets fragments report menu taps to their host activity by tag.
 */
package com.welvibex.wiser.ui.home

interface MenuPressedListener {
    fun onCallbackpressed(){

    }

    fun menu(tag:String?)
}
