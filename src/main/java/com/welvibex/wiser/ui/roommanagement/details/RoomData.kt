/*
 * Holds one device for a room row, paired with an icon-name string.
 */
package com.welvibex.wiser.ui.roommanagement.details

import com.aylanetworks.aylasdk.AylaDevice

class RoomData(var deviceiconname: String, var aylaDevice: AylaDevice)
