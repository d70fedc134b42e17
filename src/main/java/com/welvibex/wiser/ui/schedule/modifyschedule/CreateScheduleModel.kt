/*
 * Checks a schedule form (name, start and end time, days) and, if it passes, writes the values
 * onto an Ayla schedule and pushes it to the device through a chain of asynchronous SDK callbacks.
 * submitTask is the entry point: it creates the MutableLiveData that every later step reports
 * into, so it must be called before any other method here. A validation failure sets a message on
 * it at once. Otherwise saveSchedule fills the schedule fields, fetchActions clears any existing
 * actions, and the start action, end action and device update run in turn until "SUCCESS" or an
 * SDK error message is posted. A brightness action, when requested, is created alongside the
 * switch chain and does not report into the LiveData.
 */
package com.welvibex.wiser.ui.schedule.modifyschedule

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaSchedule
import com.aylanetworks.aylasdk.AylaScheduleAction
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

private const val TAG = "CreateScheduleModel"

/**
 * Holds the form values the caller collected; stateonoff "ON" picks which switch value fires at
 * start. As a data class, its equality and copy cover only these constructor values, not the
 * fields declared in the body.
 */
data class CreateScheduleModel(
        var scheduleName: String,
        var startEachTime: String,
        var endEachTime: String,
        var device: AylaDevice,
        var aylaSchedule: AylaSchedule,
        var daysList : ArrayList<Int>?,
        var stateonoff: String,
        ) {
    var daysofwk = IntArray(7)

    /**
     * Created anew by each submitTask call and read by each callback at the moment it fires, so
     * callbacks still pending from an earlier call post into the newest LiveData. Before the first
     * submitTask it is null, and the ?. writes do nothing.
     */
    private var newData: MutableLiveData<String>? = null
    var splitendEachTime: Array<String>? = null
    var splitstartEachTime: Array<String>? = null
    /**
     * Validation runs top to bottom and stops at the first failing rule, so only one message is
     * posted. Times are "HH:mm:ss" strings or contain Sunrise/Sunset. An empty end and "00:00:00"
     * both mean no end and skip the ordering checks.
     */
    fun submitTask(context: Activity, levelBrightness: String): MutableLiveData<String> {
        Log.d("CreateScheduleModel", "submitTask: startEachTime : " + startEachTime + " endEachTime : " + endEachTime)

        newData = MutableLiveData()
        // Split before validation so the hour and minute checks below can index the parts;
        // splitting "Sunrise" yields a single part that those checks never parse.
        splitstartEachTime = startEachTime.split(":").toTypedArray()
        splitendEachTime = endEachTime.split(":").toTypedArray()
        if (scheduleName.equals("")) {
            newData?.value = context.getResources().getString(R.string.txt_enter_schedule_name)
        } else if (startEachTime.equals("")) {
            newData?.value = context.getResources().getString(R.string.txt_enter_start_time)
        } else if (!endEachTime.equals("00:00:00") && startEachTime.equals(endEachTime)) {
            newData?.value = context.getResources().getString(R.string.txt_enter_start_end_time_not_same)
        } else
        if (!startEachTime.contains("Sunrise") && !startEachTime.contains("Sunset") &&
                !endEachTime.contains("Sunrise") && !endEachTime.contains("Sunset") &&
                !endEachTime.equals("") && !endEachTime.equals("00:00:00") && (Integer.parseInt(splitendEachTime!![0]) < Integer.parseInt(splitstartEachTime!![0]))
        ) {
            Log.d("CreateScheduleModel", "submitTask: startEachTime 1: " + startEachTime + " endEachTime : " + endEachTime)

            newData?.value = context.getResources().getString(R.string.txt_enter_end_greater)
        } else
        if (!startEachTime.contains("Sunrise") && !startEachTime.contains("Sunset") &&
                !endEachTime.contains("Sunrise") && !endEachTime.contains("Sunset") &&
                !endEachTime.equals("") && (Integer.parseInt(splitendEachTime!![0]) == Integer.parseInt(splitstartEachTime!![0])) && !endEachTime.equals("00:00:00") && (Integer.parseInt(splitendEachTime!![1]) < Integer.parseInt(splitstartEachTime!![1]))
        ) {
            Log.d("CreateScheduleModel", "submitTask: startEachTime 2: " + startEachTime + " endEachTime : " + endEachTime)

            newData?.value = context.getResources().getString(R.string.txt_enter_end_greater)
        } else if (daysList!!.size == 0) {
            newData?.value = context.getResources().getString(R.string.txt_select_days)
        } else {
            Log.e("daysListArray ","daysList " + daysList)

            Log.e("CreateScheduleModel", "saveSchedule start end  " + startEachTime + "  : " + endEachTime)

            saveSchedule(scheduleName, startEachTime, endEachTime,device, levelBrightness)
        }
        // For a validation failure the value is already set when this returns; on the save path it
        // is set later from SDK callbacks.
        return newData!!
    }

    /**
     * Changes the aylaSchedule held by this model in place; nothing is sent until fetchActions and
     * the action chain run.
     */
    private fun saveSchedule(scheduleName: String, startEachTime: String, endEachTime: String, device: AylaDevice, levelBrightness: String) {

        Log.d("CreateScheduleModel", "saveSchedule: endEachTime :" + endEachTime)

        aylaSchedule.isActive = true
        aylaSchedule.displayName = scheduleName
        aylaSchedule.startDate = null
        // Sunrise/Sunset values are stored verbatim; clock times go through convertUTC, which
        // returns them unchanged.
        if (!startEachTime.contains("Sunrise")&& !startEachTime.contains("Sunset") ) {
            aylaSchedule.startTimeEachDay =convertUTC(startEachTime)
            Log.e("saveSchedule ","start  " + convertUTC(startEachTime))
        } else {
            aylaSchedule.startTimeEachDay = startEachTime
        }
        aylaSchedule.endDate = null //end date, null if none

        aylaSchedule.setDuration(0)
        // An empty end clears endTimeEachDay. createActionAtEnd later treats an empty end as
        // "no end".
        if(endEachTime!="" && !endEachTime.equals("")) {
            if (!endEachTime.contains("Sunrise")&& !endEachTime.contains("Sunset") ) {
                aylaSchedule.endTimeEachDay = convertUTC(endEachTime)
                Log.e("saveSchedule ","end  " + convertUTC(endEachTime))
            } else {
                aylaSchedule.endTimeEachDay = endEachTime
            }
        }else
        {
            Log.d("CreateScheduleModel", "saveSchedule: 00:00:00 ")
            aylaSchedule.endTimeEachDay = ""
        }


        aylaSchedule.setUtc(false)

        aylaSchedule.direction = "input"
        // Copies the selected day numbers, in their given order, into a primitive array of the
        // same length; duplicates are kept as they are.
        val dayOfWeek = IntArray(daysList!!.size)
       for( index in daysList!!.indices){
                Log.e("ArrayIndexOutOf ","daysList " + daysList?.get(index))
                dayOfWeek[index] = daysList!!.get(index)
      }
        aylaSchedule.setDaysOfWeek(daysofwk)


        aylaSchedule.daysOfWeek = dayOfWeek

        updateScheduleAndAction(aylaSchedule, device, levelBrightness)

    }


    private fun updateScheduleAndAction(aylaSchedule: AylaSchedule, device: AylaDevice, levelBrightness: String) {
        fetchActions(aylaSchedule, device, levelBrightness)
    }

    /**
     * Branches on whether the schedule already has actions. If it does, all of them are deleted
     * first and rebuilt in deleteAllAction; if not, the actions are created directly. Both paths
     * lead into the same start, end and update chain.
     */
    private fun fetchActions(aylaSchedule: AylaSchedule, device: AylaDevice, levelBrightness: String) {
        Log.e("fetchActions ~~","aylaSchedule " + aylaSchedule.displayName + "  levelBrightness : " + levelBrightness)

        try {
            aylaSchedule.fetchActions(Response.Listener { aylaScheduleActions ->
                Log.d("CreateScheduleModel", "fetchActions: size : aylaScheduleActions :  " + aylaScheduleActions.size)

                if (aylaScheduleActions.size > 0) {
                    var atStart = false
                    var atEnd = false
                    for (aylaScheduleAction in aylaScheduleActions) {
                        if (aylaScheduleAction.getName() == "Switch") {
                            if (aylaScheduleAction.isAtStart) {
                                atStart = true
                            } else if (aylaScheduleAction.isAtEnd) {
                                atEnd = aylaScheduleAction.isActive
                            }
                        }
                    }
                    // Existing actions are always replaced
                    if (atStart && atEnd) {
                        deleteAllAction(levelBrightness);
                    }else {
                        Log.e("createAction ~~","deleteAllAction ")

                        deleteAllAction(levelBrightness)
                    }
                    Log.d("CreateScheduleModel", "createAction: createActionAtBrightness ~~ levelBright : " + levelBrightness)
                } else {
                    Log.e("createAction ","startAt")
                    createActionAtStart()
                    // A brightness of "" or "0" means no level action; any other string is sent as
                    // the value.
                    if (levelBrightness != "" && levelBrightness != "0") {
                        createActionAtBrightness(levelBrightness)
                    }

                }
            }, object : ErrorListener {
                // A failed fetch posts the SDK message, and nothing is created or saved.
                override fun onErrorResponse(error: AylaError) {
                    Log.e("fetchActions ","onErrorResponse " + error.localizedMessage)
                    newData?.value = "" + error.localizedMessage
                }
            })
        } catch (e: Exception) {
            // An exception thrown by the fetch call posts a fixed string instead of an error
            // message.
            e.printStackTrace()
            Log.e("fetchActions ","Exception " + e)

            newData?.value = "2131886628"
        }
    }

    /**
     * First step of the chain: the start action, then createActionAtEnd, then updateSchedule, then
     * "SUCCESS". An error at any step stops the chain and sets its message on newData.
     */
    internal fun createActionAtStart() {
        var aylaScheduleAction = AylaScheduleAction()
        aylaScheduleAction.setName("Switch")
        aylaScheduleAction.setBaseType("boolean")
        aylaScheduleAction.setType("SchedulePropertyAction")
        // With stateonoff "ON" the switch goes to 1 at start; any other value, including lowercase
        // "on", gives 0.
        if (stateonoff.equals("ON")) {
            aylaScheduleAction.setValue("1")
        } else {
            aylaScheduleAction.setValue("0")
        }

        aylaScheduleAction.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart)
        aylaScheduleAction.setActive(true)
        aylaSchedule.createAction(aylaScheduleAction, Response.Listener { response ->


            Log.e("createAction ","response ")

            // The end action is created only after the start action succeeds, which keeps the two
            // requests in order.
            createActionAtEnd()

        }, ErrorListener { error ->
            Log.e("createAction ","error " + error.toString())
            newData?.value = error.message
        })
    }

    private fun createActionAtEnd() {
        var aylaScheduleAction = AylaScheduleAction()
        aylaScheduleAction.setName("Switch")
        aylaScheduleAction.setBaseType("boolean")
        aylaScheduleAction.setType("SchedulePropertyAction")
        // The end value is the inverse of the start value: "ON" turns the switch on at start and
        // off ("0") at end.
        if (stateonoff.equals("ON")) {
            aylaScheduleAction.setValue("0")
        } else {
            aylaScheduleAction.setValue("1")
        }
        aylaScheduleAction.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd)
        Log.d("CreateScheduleModel", "createActionAtEnd: aylaSchedule.endTimeEachDay :" + aylaSchedule.endTimeEachDay)

        // No end time: the end action keeps the start state and stays inactive
        if (aylaSchedule.endTimeEachDay == "") {
            if (stateonoff.equals("ON")) {
                aylaScheduleAction.setValue("1")
            } else {
                aylaScheduleAction.setValue("0")
            }
            // The empty end written by saveSchedule is replaced with "00:00:00" here, so that is
            // what updateSchedule sends to the device.
            aylaSchedule.endTimeEachDay ="00:00:00"
            aylaScheduleAction.setActive(false)
        } else {
            aylaScheduleAction.setActive(true)
        }
        // Only after the end action succeeds is the schedule itself saved to the device. On error
        // its message is reported.
        aylaSchedule.createAction(aylaScheduleAction, Response.Listener { response ->
            updateSchedule(aylaSchedule, device)


        }, ErrorListener { error ->
            newData?.value = error.message
        })
    }

    /**
     * Creates a "Level" action that fires at start with levelBrightness as its value. The string
     * is sent as given, and success or failure is only logged, so it never changes newData.
     */
    internal fun createActionAtBrightness(levelBrightness: String) {
        Log.d("CreateScheduleModel", "createActionAtBrightness: levelBrightness :" + levelBrightness)
        var aylaScheduleAction = AylaScheduleAction()
        aylaScheduleAction.setName("Level")
        aylaScheduleAction.setBaseType("integer")
        aylaScheduleAction.setType("SchedulePropertyAction")
        aylaScheduleAction.setValue(levelBrightness)
        aylaScheduleAction.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart)
        aylaScheduleAction.setActive(true)
        aylaSchedule.createAction(aylaScheduleAction, Response.Listener { response ->
            Log.d("CreateScheduleModel", "createActionAtBrightness: sccess")

        }, ErrorListener { error ->
            Log.d("CreateScheduleModel", "createActionAtBrightness: error :" + error)
        })
    }

    /**
     * Removes every action on the schedule, then rebuilds the switch pair through
     * createActionAtStart and, once the delete is done, the brightness action (skipped for "" and
     * "0"). On error nothing is rebuilt and the message is reported.
     */
    internal fun deleteAllAction(levelBrightness: String) {

        aylaSchedule.deleteAllActions(Response.Listener { empty ->
            Log.d("CreateScheduleModel", "deleteAllAction: createActionAtBrightness")
            // The rebuild runs only inside the success listener, so no new action is created until
            // the old ones are gone. The brightness call then runs in parallel with the switch
            // chain.
            createActionAtStart()
            if (levelBrightness != "" && levelBrightness != "0") {
                createActionAtBrightness(levelBrightness)
            }

        }, ErrorListener { error ->
            newData?.value = error.message
        })
    }

    /**
     * Sends the given actions as an update and, on success, saves the schedule through
     * updateSchedule. The success handler reads element 0, so an empty result array throws; the
     * error listener posts nothing.
     */
    private fun updateScheduleAction(aylaScheduleActions: Array<AylaScheduleAction>, aylaSchedule: AylaSchedule, device: AylaDevice) {
        aylaSchedule.updateActions(aylaScheduleActions, Response.Listener { aylaScheduleActions ->
            var aylaScheduleAction = aylaScheduleActions[0]
            Log.e("updateScheduleAction ", "successfully " + aylaScheduleAction.getName())
            updateSchedule(aylaSchedule, device)
        },


                ErrorListener { error ->



                })
    }

    /**
     * Last step of the chain: posts "SUCCESS" only once the device accepts the schedule, and
     * otherwise the SDK message.
     */
    private fun updateSchedule(aylaSchedule: AylaSchedule, device: AylaDevice) {
        device.updateSchedule(aylaSchedule, Response.Listener { aylaSchedule ->


            newData?.value = "SUCCESS"
        }, object : ErrorListener {
            override fun onErrorResponse(error: AylaError) {
                Log.e("AylaScheduleResponse ","failure " + error.message)
                newData?.value = error.message
            }
        })
    }





    /**
     * Returns time exactly as passed. For anything other than the exact strings "Sunrise" and
     * "Sunset", it first parses three colon-separated numbers. As a result, "08:30" throws
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    fun convertUTC(time: String):String {
        if (time != "Sunrise" && time != "Sunset") {
            val times = time.split(":".toRegex()).toTypedArray()
            val today: Date = Date()
            today.setHours(times[0].toInt())
            today.setMinutes(times[1].toInt())
            today.setSeconds(times[2].toInt())
            val date = SimpleDateFormat("HH:mm:ss")
            date.timeZone = TimeZone.getTimeZone("UTC")
        }
        return time
    }
    


}
