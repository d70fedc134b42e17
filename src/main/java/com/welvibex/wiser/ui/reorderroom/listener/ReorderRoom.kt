/*
 * Declares one callback for triggering a room reorder.
 */
package com.welvibex.wiser.ui.reorderroom.listener

interface ReorderRoom {

    fun onCallreorderroom()
}
