/*
 * Read-only row data for one device in the room list, built by RoomModel from an AylaDevice and
 * its Switch property.
 */
package com.welvibex.wiser.ui.room.model

import com.aylanetworks.aylasdk.AylaDevice

class Room(id: Int, name: String, isOnline: String, type: String, oemmodel: String,createdAt:String,propval:String,date:String,aylaDevice: AylaDevice?) {

    /**
     * type holds the room name in room-ordered mode, or a device-kind label in tab mode;
     * createdAt, propval and date read "null" when the Switch property is missing.
     */
    val id: Int
    val name: String
    val isOnline: String
    val type: String
    val oemmodel : String
    val createdAt: String
    val propval : String
    val date : String
    val aylaDevice: AylaDevice? ;

    init {
        this.id=id;
        this.name=name;
        this.isOnline = isOnline
        this.type = type
        this.oemmodel = oemmodel
        this.propval = propval
        this.createdAt= createdAt
        this.date= date
        this.aylaDevice= aylaDevice
    }
}
