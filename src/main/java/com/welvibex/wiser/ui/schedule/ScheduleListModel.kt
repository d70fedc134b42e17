/*
 * Gathers the active schedules of the user's devices and posts them to LiveData as a filled
 * ScheduleListAdapter. fetchDeviceSchedule makes a fresh LiveData and registers a callback with
 * HomeScreenActivity. Only the first device list after each fetch is rendered. Devices are sorted
 * by name case-insensitively and fetched one at a time, each answer starting the next fetch. Each
 * device with an active schedule adds to shared name and schedule lists and reposts the adapter;
 * an empty list, no active schedules or an error post null instead.
 */
package com.welvibex.wiser.ui.schedule

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaSchedule
import com.aylanetworks.aylasdk.AylaSessionManager
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.util.CommonFunc

private const val TAG = "ScheduleListModel"
data class ScheduleListModel(var activity: FragmentActivity) {
    /**
     * Replaced on every fetch, so a LiveData returned by an earlier fetch gets no further values.
     */
    private var newData: MutableLiveData<ScheduleListAdapter>? = null
    private var deviceNameData: ScheduleData? = null
    private var scheduleListData: ScheduleData? = null
    /**
     * Set true at each fetch and false on the first callback, so later callbacks do not start a
     * second render.
     */
    private var flagSchedule: Boolean? = true
    private var errorPopupAllowed: Boolean = true
    val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
    /**
     * Counts the devices whose schedules were loaded in the current render; it is reset to 0
     * there.
     */
    var index: Int? = 0
    var noActiveScheduleYet: Boolean = true
    var answerCount: Int = 1

    fun fetchDeviceSchedule(
        activity: FragmentActivity,
        adapters: ScheduleListAdapter
    ): MutableLiveData<ScheduleListAdapter> {
        newData = MutableLiveData()
        fetchdeviceTask(activity, adapters)
        return newData!!
    }


    private fun fetchdeviceTask(context: FragmentActivity, adapters: ScheduleListAdapter) {
        flagSchedule = true
        // The cast throws if the activity is not a HomeScreenActivity.
        val activity = context as HomeScreenActivity
        activity?.setOnScheduleSelected(object : HomeScreenActivity.ScheduleInterface {
            override fun onSchedulefetchcallback(deviceList: List<AylaDevice>?) {
                if (flagSchedule == true) {
                    flagSchedule = false
                    renderingdata(deviceList, adapters)
                }
                // Runs on every callback, even after the first, so any later empty list clears the
                // shown data.
                if (deviceList != null) {
                    if (deviceList.size == 0)
                        newData?.value = null
                }
            }
        })
    }

    /**
     * Resets the accumulated names and schedules and the answer count so repeated renders start
     * from empty lists.
     */
    private fun renderingdata(deviceList: List<AylaDevice>?, adapters: ScheduleListAdapter) {
        deviceNameData = ScheduleData()
        scheduleListData = ScheduleData()
        index = 0
        noActiveScheduleYet = true
        answerCount = 1
        // The sorted copy drives fetch order, while the unsorted deviceList is used only for its
        // size; both hold the same devices.
        val list: List<AylaDevice>? =
            deviceList?.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.getDeviceName() })

        if (deviceList != null && deviceList.size > 0) {
            getScheduleList(list, adapters, deviceList, 0)
        }

    }

    fun getScheduleList(
        aylaDeviceList: List<AylaDevice>?,
        adapters: ScheduleListAdapter,
        deviceList: List<AylaDevice>,
        startIndex: Int
    ) {
        var count = startIndex
        // A null list throws here before any fetch starts.
        val device = aylaDeviceList?.get(count)
            ?: throw TypeCastException("null cannot be cast to non-null type com.aylanetworks.aylasdk.AylaDevice")
        val listener =
            object : Response.Listener<Array<AylaSchedule>> {
                override fun onResponse(schedules: Array<AylaSchedule>) {
                    var hasActiveSchedule = false
                    for (aylaSchedule in schedules) {
                        if (aylaSchedule.isActive) {
                            hasActiveSchedule = true
                            break
                        }
                    }
                    if (hasActiveSchedule) {
                        // The name is added only for devices with at least one active schedule, so
                        // names and schedules stay in step.
                        deviceNameData?.deviceNameList?.add(device.deviceName)
                        noActiveScheduleYet = false
                        LoadingSchedule(schedules, scheduleListData!!, deviceNameData!!, device, adapters)
                    }

                    // noActiveScheduleYet turns false once any device of this render had an active
                    // schedule, so null is posted only when the last device answers and none had
                    // one; answerCount counts answers starting from 1, so it equals the list size
                    // on the last.
                    if (noActiveScheduleYet) {
                        if (answerCount == deviceList.size) {
                            Log.d(TAG, "newData?.setValue(null)")
                            newData?.value = null
                        }
                    }
                    answerCount++
                    count++
                    // Fetch the schedules of the next device once this one has answered
                    if (count < aylaDeviceList!!.size) {
                        getScheduleList(aylaDeviceList, adapters, deviceList, count)
                    }


                }
            }

        // Only the success listener fetches the next device, so after an error the remaining
        // devices in the chain are not fetched.
        device.fetchSchedules(listener, object : ErrorListener {
            override fun onErrorResponse(e: AylaError) {
                // errorPopupAllowed lets only one error popup show for the life of this model, while
                // every error still posts null.
                if (e.localizedMessage.equals("Request timed out") && errorPopupAllowed) {
                    errorPopupAllowed = false
                    CommonFunc.errorpopup(activity, "", activity.resources.getString(R.string.request_timeout))
                } else if (e.toString().contains("No address associated with hostname") && errorPopupAllowed) {
                    errorPopupAllowed = false
                    CommonFunc.errorpopup(
                        activity,
                        "",
                        activity.resources.getString(R.string.Internet_issue_msg)
                    )
                }
                // Null is posted even when no popup is shown.
                newData?.value = null
            }
        })

    }

    private fun LoadingSchedule(
        response: Array<AylaSchedule>?,
        scheduleListData: ScheduleData,
        deviceNameData: ScheduleData,
        aylaDevice: AylaDevice,
        adapters: ScheduleListAdapter
    ) {
        // index is null-safe here; it starts at 0 and rises by one for each device loaded.
        index = index?.plus(1)
        val list =
            response!!.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.getDisplayName() })


        // Schedules are added in display-name order and inactive ones are skipped; for example,
        // active "Night" and "am" with inactive "Day" add "am" then "Night".
        for (schedule in list) {
            if (schedule.isActive) {
                scheduleListData.scheduleList.add(
                    Schedule(
                        schedule.displayName,
                        aylaDevice,
                        aylaDevice.deviceName,
                        schedule
                    )
                )
            }
        }
        // The whole accumulated lists are passed, so each post holds every device loaded so far,
        // not just this one.
        adapters.setUserListAndType(
            scheduleListData?.scheduleList,
            deviceNameData?.deviceNameList
        )
        newData?.value = adapters
    }


}
