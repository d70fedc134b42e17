/*
 * Turns room-grouping data from HomeScreenActivity into rows for a RoomListAdapter. submitTask
 * registers a callback on the activity and returns the shared LiveData at once. When the activity
 * calls back with devices and AylaDatum entries, renderingdata builds Room rows plus a section
 * list, hands both to the adapter and posts the adapter. Each datum value is a comma-separated DSN
 * list. On position 0 the keys are room names ordered by the RoomOrder datum, with unlisted
 * devices under Others; otherwise only the datum keyed by the tab is used and rows are labelled by
 * device model.
 */
package com.welvibex.wiser.ui.room.model

import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData

import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaLog
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.room.view.RoomListAdapter
import com.welvibex.wiser.util.CommonFunc

private const val TAG = "RoomModel"




data class RoomModel(var context: FragmentActivity?) {
    /**
     * Shared across callbacks: each render sets the same adapter into it, so observers of
     * submitTask's result see every re-render.
     */
    private var newData: MutableLiveData<RoomListAdapter>?= MutableLiveData()
    /**
     * Replaced on each submitDeviceListTask call.
     */
    private var deviceListData: MutableLiveData<Int>?= null
    /**
     * otherFlag is reset per device; othersheaderFlag keeps the Others header to one entry per
     * callback.
     */
    private var otherFlag: Boolean? = true
    private var othersheaderFlag: Boolean? = true
    /**
     * Device count from the last callback: 0 before any callback, null if that callback's list was
     * null.
     */
    private var dsnsize:Int? = 0



    /**
     * Returns before any data exists; the value arrives only when the activity runs the registered
     * callback.
     */
    fun submitTask(context: FragmentActivity?, adapters: RoomListAdapter): MutableLiveData<RoomListAdapter> {
        fetchroomTask(context, adapters)
        return newData as MutableLiveData<RoomListAdapter>
    }
    /**
     * Each call makes a new LiveData holding a snapshot of dsnsize, which later callbacks do not
     * update.
     */
    fun submitDeviceListTask(activity: FragmentActivity?): MutableLiveData<Int> {
        deviceListData = MutableLiveData()
        deviceListData?.value=dsnsize
        return deviceListData as MutableLiveData<Int>
    }

    private fun fetchroomTask(context: FragmentActivity?, adapters: RoomListAdapter) {
        // A null context leaves nothing registered; a non-null context that is not a
        // HomeScreenActivity throws a ClassCastException here.
        val act: HomeScreenActivity? = context as HomeScreenActivity?
        act?.setOnRoomSelected(object : HomeScreenActivity.RoomInterface {
            override fun onRoomfetchcallback(
                source: String,
                deviceList: List<AylaDevice>?,
                response: Array<AylaDatum>,
                position: Int?,
                tab: String
            ) {
                dsnsize= deviceList?.size
                // Re-armed on every callback so each render can add its own Others header.
                othersheaderFlag = true

                Log.d(TAG, "onRoomfetchcallback: deviceList :${deviceList?.size}     ~~~  "+" temp :$source   dsnsize : $dsnsize   Size :${response.size}")
                AylaLog.d(TAG, "onRoomfetchcallback: ~~ deviceList :${deviceList?.size}     ~~~  "+" temp :$source   dsnsize : $dsnsize   Size :${response.size}"+response)
                renderingdata(deviceList, response, position, tab, adapters)
            }

        })
    }

    /**
     * id numbers rows in insertion order. roomsData collects rows, roomOrderList collects room
     * names, and orderList collects the section labels passed to the adapter.
     */
    private fun renderingdata(deviceList: List<AylaDevice?>?, response: Array<AylaDatum>, position: Int?, tab: String?, adapters: RoomListAdapter) {

        var id = 0
        val roomsData = RoomsData()
        val roomOrderList = RoomsData()
        val orderList = RoomsData()
        // Tab mode: rows come only from the datum whose key equals tab.
        if (position!=0){
            for (datum in response){
                Log.d(TAG, "renderingdata: dk value :" + datum.value)
                if (datum.value!=null){
                    val splitToken = CommonFunc.removeDuplicateVal(datum.value).split(",").toTypedArray()
                    for (token in splitToken){
                        Log.e("splitToken ", "is $token")
                    }
                    for (sdsn in splitToken){
                        // deviceList must be non-null once a datum matches, or the !! below
                        // throws.
                        if (datum.key.equals(tab)){
                            for (device in deviceList!!) {
                                if (sdsn == device?.dsn) {
                                    // The first listed model substring found picks the label; any
                                    // other model becomes "Outlets", and a null oemModel throws at
                                    // the !!.
                                    val deviceType = if (device?.oemModel?.contains("SQR621U1XXW")!!) {
                                        "Plug-in Outlets"
                                    }else if (device.oemModel?.contains("SQR226U1XXW")!!) {
                                        "Dimmer"
                                    }else if (device.oemModel?.contains("SQR141U1XXW")!!) {
                                        "Switches"
                                    }else{
                                        "Outlets"
                                    }
                                    // One label is added per matched device; distinct() at the end
                                    // collapses repeats.
                                    roomOrderList.userTypeList.add(deviceType)
                                    orderList.userTypeList.add(deviceType)
                                    // createdAt is dataUpdatedAt in milliseconds and date is its
                                    // toString; with no Switch property both read "null".
                                    roomsData.usersList.add(
                                        Room(id, device.deviceName.toString(), "" + device.isOnline, deviceType, device.oemModel.toString(),
                                            device.getProperty("Switch")?.dataUpdatedAt?.time.toString(),
                                            device.getProperty("Switch")?.value?.toString().toString(),device.getProperty("Switch")?.dataUpdatedAt?.toString().toString(),device)
                                    )
                                    id++
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // Room mode: the RoomOrder datum lists room names, and every other datum's key is a
            // room name whose value lists that room's DSNs.
            for (datum in response){
                if (datum.value!=null){
                    Log.e("MultipleDsn ", "is ${CommonFunc.removeDuplicateVal(datum.value)}" )

                    val splitToken = CommonFunc.removeDuplicateVal(datum.value).split(",").toTypedArray()
                    for (sdsn in splitToken){
                        if (datum.key.equals("RoomOrder")){
                            Log.d(TAG, "renderingdata: :" +sdsn +"  dk key  : "+datum.key+"  DK value : "+datum.value)
                            roomOrderList.userTypeList.add(sdsn)
                        }else{
                            Log.d(TAG, "renderingdata: sdsn :------------------")
                            for (device in deviceList!!) {
                                if (sdsn == device?.dsn) {
                                    Log.d(TAG, "renderingdata: sdsn :"+sdsn +"  dns : "+device?.dsn+"    ~~  "+device?.getProperty("Switch")?.value?.toString())
                                    // Rows are unordered here, and the room name is stored as the
                                    // row type.
                                    roomsData.unorderedUsersList.add(
                                        Room(id, device?.deviceName.toString(), "" + device?.isOnline, datum.key, device?.oemModel.toString(),
                                            device?.getProperty("Switch")?.dataUpdatedAt?.time.toString(),
                                            device?.getProperty("Switch")?.value?.toString().toString(),device?.getProperty("Switch")?.dataUpdatedAt?.toString().toString(),device)
                                    )
                                    id++
                                }
                            }
                        }
                    }

                }


            }

            // Restarts numbering so ids follow the displayed order.
            id=0
            // Example: RoomOrder "Kitchen,Bed" with two Kitchen devices and one Bed device gives
            // rows K1, K2, B1 and labels Kitchen, Kitchen, Bed. Rooms absent from RoomOrder
            // contribute no rows.
            for (sdsn in roomOrderList.userTypeList){
                for (order in roomsData.unorderedUsersList){
                    if (sdsn?.equals(order?.type)!!){
                        orderList.userTypeList.add(sdsn)
                        Log.e(TAG, "orderList ~~ : $sdsn  order?.type : ${order?.type}  deviceName : ${order?.aylaDevice?.deviceName}   propval :${order?.propval}" )
                        roomsData.usersList.add(
                            Room(id, order?.name.toString(), "" + order?.isOnline, order?.type!!, order.oemmodel.toString(),
                                order.createdAt,order.propval,order.date,order.aylaDevice)
                        )
                        id++
                    }
                }
            }

            // Devices whose DSN is not listed in any datum value are grouped under "Others"
            for (device in deviceList!!) {
                otherFlag = true
                // Raw values are split here without removeDuplicateVal, and RoomOrder's value is
                // searched too, so a DSN equal to a room name counts as listed.
                for (datum in response) {
                    if (datum.value!=null){
                        val value: String = datum.value
                        val splitToken = value.split(",").toTypedArray()
                        for (sdsn in splitToken) {
                            if ((device?.dsn.toString()) == sdsn) {

                                otherFlag = false
                                Log.e(TAG, "Others calling ${device?.dsn.toString()}  sdsn : $sdsn")
                            }
                        }
                    }

                }

                // The header is added before the first unlisted device only.
                if (otherFlag == true) {
                    if (othersheaderFlag == true) {
                        if (deviceList.size > 0) {
                            roomOrderList.userTypeList.add("Others")
                            orderList.userTypeList.add("Others")
                            othersheaderFlag = false
                        }
                    }

                    roomsData.usersList.add(
                        Room(id, device?.deviceName.toString(), "" + device?.isOnline, "Others", device?.oemModel.toString(),
                            device?.getProperty("Switch")?.dataUpdatedAt?.time.toString(),
                            device?.getProperty("Switch")?.value?.toString().toString(),device?.getProperty("Switch")?.dataUpdatedAt?.toString().toString(),device)
                            )
                    // Others ids continue after the ordered rows.
                    id++

                }
            }


        }

        Log.d(TAG, "renderingdata: roomList : ${roomsData.usersList}   roomDsnfilterList : ${orderList.userTypeList.distinct().size}")
        for (i in roomsData.usersList.indices){
            Log.d(TAG, "renderingdata: online : ${roomsData.usersList[i]?.isOnline} propval  :   ${roomsData.usersList[i]?.propval}" )
        }
        Log.d(TAG, "renderingdata: online--------------------------")

        // distinct() keeps the first occurrence of each label, so Kitchen, Kitchen, Bed becomes
        // Kitchen, Bed.
        adapters.setUserListAndType(roomsData.usersList, orderList.userTypeList.distinct(), position)
        // Setting value requires the main thread, so this callback must arrive there.
        newData?.value=adapters
    }

    /**
     * Splits txt on the regex, keeps the first occurrence of each piece and joins them with
     * commas; for example, "a;b;a" with ";" gives "a,b".
     */
    fun removeDuplicates(txt: String, splitterRegex: String): String {

        val list = mutableListOf<String>()
        val builder = StringBuilder()

        txt.split(splitterRegex.toRegex()).forEach { word ->

            if (!list.contains(word)) {
                list.add(word)
                builder.append(',')
                builder.append(word)
            }
        }

        // split always yields at least one piece, so the builder is non-empty; an empty txt yields
        // "".
        return builder.substring(1) // drops the leading comma

    }

}
