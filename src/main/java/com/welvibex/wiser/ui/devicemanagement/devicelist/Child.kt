package com.welvibex.wiser.ui.devicemanagement.devicelist

import com.aylanetworks.aylasdk.AylaDevice

/**
 * Child -- bind the obj with the row of the recyclerView
 */

class Child(var name: String, var roomname: String, var device: AylaDevice) {

}
