/*
 * Groups five mutable lists of Room objects, strings and AylaDatum records; each is created empty
 * at construction, and because the fields are val, callers fill the lists in place.
 */
package com.welvibex.wiser.ui.room.model

import com.aylanetworks.aylasdk.AylaDatum

class RoomsData {
    val usersList: ArrayList<Room>

    val userTypeList: ArrayList<String>

    val shuffList: ArrayList<AylaDatum>

    val roomNameList: ArrayList<AylaDatum>

    val unorderedUsersList: ArrayList<Room>

    init {
        this.usersList = object : ArrayList<Room>() {}
        this.userTypeList = object : ArrayList<String>() {}
        this.shuffList = object : ArrayList<AylaDatum>() {}
        this.roomNameList = object : ArrayList<AylaDatum>() {}
        this.unorderedUsersList = object : ArrayList<Room>() {}
    }

}
