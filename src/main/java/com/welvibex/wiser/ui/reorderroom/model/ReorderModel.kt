/*
 * Turns the datum array that HomeScreenActivity passes to its rearrange callback into the room
 * keys to show, ordered by the RoomOrder datum. submitTask makes a fresh LiveData, registers the
 * callback and returns the LiveData, which is filled only when the activity later calls back. The
 * context must be a HomeScreenActivity or null; null registers nothing.
 */
package com.welvibex.wiser.ui.reorderroom.model

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.aylanetworks.aylasdk.AylaDatum
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.util.CommonFunc

private const val TAG = "ReorderModel"

data class ReorderModel (var context: FragmentActivity?) {

    companion object{
        /**
         * Shared by every instance and rebuilt on each callback; it holds each room key whose
         * value is blank after trimming, each followed by a comma.
         */
        var emptyRoomKeys : StringBuilder?=null
    }
    private var newData: MutableLiveData<ArrayList<String>>? = null

    fun submitTask(context: FragmentActivity?): MutableLiveData<ArrayList<String>> {
        // Replacing the field means a LiveData returned by an earlier call is no longer written
        // to.
        newData = MutableLiveData()
        updateroomorderTask(context)
        return newData as MutableLiveData<ArrayList<String>>
    }

    private fun updateroomorderTask(context: FragmentActivity?) {
        (context as HomeScreenActivity?)?.setOnRearrangeSelected(object :
            HomeScreenActivity.RearrangeRoomInterface{
            override fun onRearrangecallback(response: Array<AylaDatum>) {
                populateListRoom(response)
            }
        })
    }

    private fun populateListRoom(response: Array<AylaDatum>) {
        val roomlist = ArrayList<String>()
        emptyRoomKeys = java.lang.StringBuilder()
        var roomorderstring = ""
        // If RoomOrder appears more than once, the last one wins.
        for (datum in response) {
            if (datum.key.equals("RoomOrder")) {
                roomorderstring = CommonFunc.removeDuplicateVal(datum.value)
            }
        }

        // Rooms follow the RoomOrder sequence. A key with a non-empty value goes to roomlist, and
        // one whose trimmed value is empty goes to emptyRoomKeys.
        val list = roomorderstring.split(",").toTypedArray()
        // Order comes from RoomOrder, not from the array: with RoomOrder "B,A", room B comes
        // before room A. A key named in RoomOrder but absent from the array goes into neither
        // list.
        for (s in list) {
            for (datum in response) {

                if (s == datum.key) {
                    val size = CommonFunc.removeDuplicateVal(datum.value).length
                    if (size > 0) {
                        roomlist.add(s)
                    }
                }


                if (s == datum.key) {
                    val dsns = CommonFunc.removeDuplicateVal(datum.value)
                    if (dsns.trim().toString().length == 0) {
                        emptyRoomKeys?.append(s)
                        if (emptyRoomKeys != null) {
                            emptyRoomKeys?.append(",")
                        }
                    }
                }
            }
        }
        // setValue must run on the main thread, so the callback has to arrive there.
        newData?.value = roomlist
    }

}
