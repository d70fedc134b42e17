package com.welvibex.wiser.ui.schedule.manageschedule

import android.app.Activity
import android.content.Intent
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aylanetworks.aylasdk.AylaSchedule
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.schedule.modifyschedule.CreateorUpdateSchedule
import com.welvibex.wiser.util.CommonFunc

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val TAG = "ManageScheduleAdapter"

/**
 * Shows one row per schedule in activelist, which alone decides the row count and content. Tapping
 * a row puts that schedule in the companion's aylaSchedule and opens CreateorUpdateSchedule.
 */
class ManageScheduleAdapter(
    val context: Activity,
    private val arraySchedule: Array<AylaSchedule>,
    private val activelist: ArrayList<AylaSchedule>
) :
    RecyclerView.Adapter<ManageScheduleAdapter.SingleViewHolder>() {
    /**
     * Filled from the stored "time_format" value each time a view holder is created, and compared
     * with "12h" only by convertUTCtoLocal. Until the first onCreateViewHolder it stays "", so
     * convertUTCtoLocal takes its 24-hour branch. convert24HourTimeTo12Hour reads the stored value
     * on its own.
     */
    var time_format = ""

    companion object {
        /**
         * One slot for the whole process, overwritten on every row tap just before
         * CreateorUpdateSchedule starts. It holds the same AylaSchedule object found in
         * activelist, not a copy, so changes made through it show in the list's element too.
         */
        var aylaSchedule: AylaSchedule? = null
    }

    /**
     * Lives on the adapter, not the holder, so every row shares it. bind overwrites it with the
     * row's daysOfWeek before reading it. The day codes run from 1 to 7: 1 picks the Sunday
     * strings and 7 the Saturday strings.
     */
    var scheduleDays: IntArray? = null
    /**
     * Inflates with the parent for layout params but does not attach, because RecyclerView
     * attaches the row itself. It also refreshes time_format from storage, so the value follows
     * the setting current when the last holder was made.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SingleViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_manage_schedule_list_item, viewGroup, false)
        time_format =
            CommonFunc.getstringvaluefromkey(context, "time_format").toString()
        return SingleViewHolder(view)
    }

    /**
     * Reads the start and end times of the schedule at this position and hands them to bind with
     * the display name. Any exception thrown here or inside bind is caught, so the row keeps
     * whatever a recycled holder showed before.
     */
    override fun onBindViewHolder(singleViewHolder: SingleViewHolder, position: Int) {
        try {
            // An unset (null) time reads as "", the same as an empty one.
            val startTimeEach = activelist.get(position).startTimeEachDay ?: ""
            val endTimeEach = activelist.get(position).endTimeEachDay ?: ""

            Log.d("ManageScheduleAdapter", "onBindViewHolder: endTimeEach : " + endTimeEach)
            if (endTimeEach != null) {
                singleViewHolder.bind(
                    activelist.get(position).displayName,
                    position,
                    startTimeEach,
                    endTimeEach,
                    arraySchedule,
                    activelist
                )
            }
        } catch (e: Exception) {
            // rows with incomplete schedule data are left unbound
        }
    }

    override fun getItemCount(): Int {
        return activelist.size
    }


    inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tv_schedule_name: TextView = itemView.findViewById(R.id.tv_schedule_name)
        private val tv_schedule_start: TextView = itemView.findViewById(R.id.tv_schedule_start)
        private val tv_schedule_end: TextView = itemView.findViewById(R.id.tv_schedule_end)
        private val ll_time: LinearLayout? = itemView.findViewById(R.id.ll_time)
        private val tv_time: TextView? = itemView.findViewById(R.id.tv_time)
        private val img_sun: ImageView? = itemView.findViewById(R.id.img_sun)
        private val ll_start_end: LinearLayout? = itemView.findViewById(R.id.ll_start_end)
        private val tv_week_days: TextView? = itemView.findViewById(R.id.tv_week_days)
        /**
         * Fills the row in four steps: a day summary, the start and end time text with sun icons,
         * the visibility of empty fields, and the click handler. The later steps can change the
         * layout choices that earlier steps made.
         */
        fun bind(
                scheduleName: String,
                position: Int,
                startTimeEach: String,
                endTimeEach: String,
                aylaSchedules: Array<AylaSchedule>,
                activelist: ArrayList<AylaSchedule>
            ) {
            // weekdaysFlag stays true only while no Sunday (1) or Saturday (7) is seen.
            // weekendsFlag stays true only while none of the codes 2 to 6 is seen. Together with
            // the list length they pick the summary labels at the end.
            var weekdaysFlag: Boolean = true
            var weekendsFlag: Boolean = true
            scheduleDays = activelist.get(position).daysOfWeek
            Log.e("daysListArray ", "ayla " + position)
            if (activelist.get(position).daysOfWeek != null) {
                var weekdays: String = ""
                // A one-day schedule shows the full day name, such as the sunday string. Longer
                // lists join the short names, each added with a ", " in front, so [2, 4] builds ",
                // Mon, Wed" from the mon and wed strings.
                val size: Int =
                    if (scheduleDays != null && scheduleDays!!.size == 1) 1 else 0
                // Codes outside 1 to 7 add no text and leave both flags as they are.
                for (i in scheduleDays!!.indices) {
                    Log.d("TAG", "bind: ayla!![i] " + scheduleDays!![i])
                    if (scheduleDays!![i] == 1) {

                        weekdays =
                            if (size != 0) context.resources.getString(R.string.sunday)
                            else "$weekdays, ${context.resources.getString(R.string.sun)}"
                        weekdaysFlag = false
                    }
                    if (scheduleDays!![i] == 2) {
                        weekdays =
                            if (size != 0) context.resources.getString(R.string.monday)
                            else "$weekdays, ${context.resources.getString(R.string.mon)}"
                        weekendsFlag = false
                    }
                    if (scheduleDays!![i] == 3) {
                        weekdays =
                            if (size != 0) context.resources.getString(R.string.tuesday)
                            else "$weekdays, ${context.resources.getString(R.string.tue)}"
                        weekendsFlag = false
                    }
                    if (scheduleDays!![i] == 4) {
                        weekdays =
                            if (size != 0) context.resources.getString(R.string.wednesday)
                            else "$weekdays, ${context.resources.getString(R.string.wed)}"
                        weekendsFlag = false
                    }
                    if (scheduleDays!![i] == 5) {
                        weekdays =
                            if (size != 0) context.resources.getString(R.string.thursday)
                            else "$weekdays, ${context.resources.getString(R.string.thur)}"
                        weekendsFlag = false
                    }
                    if (scheduleDays!![i] == 6) {
                        weekdays =
                            if (size != 0) context.resources.getString(R.string.friday)
                            else "$weekdays, ${context.resources.getString(R.string.fri)}"
                        weekendsFlag = false
                    }
                    if (scheduleDays!![i] == 7) {
                        weekdays =
                            if (size != 0) context.resources.getString(R.string.saturday)
                            else "$weekdays, ${context.resources.getString(R.string.sat)}"
                        weekdaysFlag = false
                    }
                }
                Log.d(
                    "TAG",
                    "bind: size : ${scheduleDays?.size}  weekEndFlag : $weekendsFlag  weekDaysFlag : $weekdaysFlag"
                )
                // The checks count entries, not distinct days. [1, 7] gives the weekends label,
                // [2, 3, 4, 5, 6] gives weekdays, and any seven entries give everyday. [1, 1] also
                // passes the weekends test.
                if (scheduleDays?.size == 2 && weekendsFlag) {
                    tv_week_days?.setText(context.resources.getString(R.string.weekends))
                }
                else if (scheduleDays?.size == 5 && weekdaysFlag) {
                    tv_week_days?.setText(context.resources.getString(R.string.weekdays))
                }
                else if (scheduleDays?.size == 7) {
                    tv_week_days?.setText(context.resources.getString(R.string.everyday))
                } else {
                    // Removes the leading comma and then the surrounding spaces, so ", Mon, Wed"
                    // becomes "Mon, Wed".
                    tv_week_days?.setText(weekdays.trimStart(',').trim())
                }
            } else {
                // With no day list, tv_week_days is not set, so a recycled row keeps its earlier
                // day text.
                Log.e("daysListArray ", "SingleViewHolder ")

            }
            tv_schedule_name.text = scheduleName
            // A recycled row starts again from the start-and-end row with no sun icons.
            ll_start_end?.visibility = View.VISIBLE
            ll_time?.visibility = View.GONE
            tv_schedule_start.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv_schedule_end.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // A start time that names a sun event goes through offsetTimeFormatList, and its
            // result is lowercased. With no end time, the row switches to the single ll_time line
            // with img_sun. Otherwise it keeps the start and end row and puts the icon to the left
            // of the start text.
            if (startTimeEach.contains("Sunrise") || startTimeEach.contains("Sunset")) {

                if (endTimeEach == "") {
                    ll_start_end?.visibility = View.GONE
                    ll_time?.visibility = View.VISIBLE
                    // The format gives the offset text one leading space, and the empty first and
                    // third arguments add nothing.
                    tv_time?.text =
                        String.format(
                            " %s%s%s",
                            "",
                            CommonFunc.offsetTimeFormatList(context, startTimeEach)
                                .lowercase(Locale.getDefault()),
                            ""
                        )
                    if (startTimeEach.contains("Sunrise")) {
                        img_sun?.setImageDrawable(context.getDrawable(R.drawable.ic_weather_sunrise))

                    } else {
                        img_sun?.setImageDrawable(context.getDrawable(R.drawable.ic_weather_sunset))
                    }
                } else {
                    ll_start_end?.visibility = View.VISIBLE
                    ll_time?.visibility = View.GONE
                    if (startTimeEach.contains("Sunrise")) {
                        tv_schedule_start.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_weather_sunrise,
                            0,
                            0,
                            0
                        )
                    } else {
                        tv_schedule_start.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_weather_sunset,
                            0,
                            0,
                            0
                        )
                    }
                    // The trailing "-" joins this start text to the end text shown next to it.
                    tv_schedule_start.text =
                        String.format(
                            " %s%s%s",
                            "",
                            CommonFunc.offsetTimeFormatList(context, startTimeEach)
                                .lowercase(Locale.getDefault()),
                            "-"
                        )
                }


            } else if (startTimeEach != "00:00:00") {

                // The dash is left off when there is no end time, so the start is not followed by
                // a dangling "-". The time itself goes through convert24HourTimeTo12Hour, for
                // example "18:30:00" to "6:30 PM".
                val dash: String = if (endTimeEach == "") "" else "-"
                tv_schedule_start.text = String.format(
                    "%s%s%s",
                    "",
                    convert24HourTimeTo12Hour(startTimeEach), dash
                )

            } else {
                val dash: String = if (endTimeEach == "") "" else "-"
                tv_schedule_start.text = String.format(
                    "%s%s%s",
                    "",
                    convert24HourTimeTo12Hour(startTimeEach),
                    dash
                )
            }
            // This runs after the start handling and can override its layout. A sun-event end with
            // an empty start switches to the single ll_time line and sets img_sun from the end
            // value. When both times are present, the icon goes on the end text instead.
            if (endTimeEach.contains("Sunrise") || endTimeEach.contains("Sunset")) {


                if (startTimeEach == "") {
                    ll_start_end?.visibility = View.GONE
                    ll_time?.visibility = View.VISIBLE
                    tv_time?.text = String.format(
                        "%s%s%s",
                        "",
                        CommonFunc.offsetTimeFormatList(context, endTimeEach).lowercase(Locale.getDefault()),
                        ""
                    )
                    if (endTimeEach.contains("Sunrise")) {
                        img_sun?.setImageDrawable(context.getDrawable(R.drawable.ic_weather_sunrise))
                    } else {
                        img_sun?.setImageDrawable(context.getDrawable(R.drawable.ic_weather_sunset))
                    }

                } else {
                    ll_start_end?.visibility = View.VISIBLE
                    ll_time?.visibility = View.GONE
                    tv_schedule_end.text =
                        String.format(
                            " %s%s%s",
                            "",
                            CommonFunc.offsetTimeFormatList(context, endTimeEach)
                                .lowercase(Locale.getDefault()),
                            ""
                        )
                    if (endTimeEach.contains("Sunrise")) {
                        tv_schedule_end.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_weather_sunrise,
                            0,
                            0,
                            0
                        )
                    } else {
                        tv_schedule_end.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_weather_sunset,
                            0,
                            0,
                            0
                        )
                    }
                }

            } else if (endTimeEach.equals("") && endTimeEach == "") {
                // Clears text a recycled row may still hold. The field itself is hidden further
                // down.
                tv_schedule_end.text = ""
            } else {
                // A clock end time is shown converted, with no leading space or dash. For example,
                // "07:00:00" becomes "7:00 AM" unless the stored format is "24h".
                tv_schedule_end.text = String.format(
                    "%s%s%s",
                    "",
                    "",
                    convert24HourTimeTo12Hour(endTimeEach)
                )
            }
            Log.d("ManageScheduleAdapter", "start : " + startTimeEach)
            Log.d("ManageScheduleAdapter", "end : " + endTimeEach)
            // Views are recycled, so an empty field is hidden and any other shown again.
            if (startTimeEach == "") {
                tv_schedule_start.visibility = View.GONE
            } else {
                tv_schedule_start.visibility = View.VISIBLE
            }
            if (endTimeEach == "") {
                tv_schedule_end.visibility = View.GONE
            } else {
                tv_schedule_end.visibility = View.VISIBLE
            }

            // The intent carries no extras. The chosen schedule is handed over only through the
            // companion's aylaSchedule.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // position is the value captured at bind time, so the tap reads whatever
                    // activelist holds at that index when it fires.
                    aylaSchedule = activelist.get(position)
                    val intent = Intent(context, CreateorUpdateSchedule::class.java)
                    context.startActivity(intent)
                }
            })
        }

    }



    /**
     * Parses "HH:mm:ss" and reformats it by the stored setting. "13:45:00" gives "13:45" when the
     * setting is "24h", and "1:45 PM" otherwise. "00:00:00" gives "0:00" or "12:00 AM". Both
     * formatters use the default locale, so the AM/PM marker follows it, and uppercasing only
     * touches that marker.
     */
    private fun convert24HourTimeTo12Hour(time: String?): String? {
        Log.d("ManageScheduleAdapter", "convert24HourTimeTo12Hour: $time")
        // Read on every call rather than from time_format, so a changed setting applies on the
        // next bind.
        var is24Hour: Boolean =
            CommonFunc.getstringvaluefromkey(context, "time_format").toString() == "24h"
        try {
            if (is24Hour) {
                val _24HourSDF = SimpleDateFormat("HH:mm:ss")
                val _12HourSDF = SimpleDateFormat("H:mm")
                val _24HourDt = _24HourSDF.parse(time)
                return _12HourSDF.format(_24HourDt).toString().uppercase(Locale.getDefault())
            } else {
                val _24HourSDF = SimpleDateFormat("HH:mm:ss")
                val _12HourSDF = SimpleDateFormat("h:mm a")
                val _24HourDt = _24HourSDF.parse(time)
                return _12HourSDF.format(_24HourDt).toString().uppercase(Locale.getDefault())
            }
        } catch (e: java.lang.Exception) {
            // Text that fails the "HH:mm:ss" parse is returned with its leading zeros stripped.
            // "08:30" has no seconds, so it fails and becomes "8:30", and "" stays "". A null
            // input also ends up here and returns null.
            return if (time != null) time.trimStart('0') else null
        }
    }

    /**
     * Splits "HH:mm:ss" on colons and puts the three numbers into today's calendar. Fewer than
     * three parts, a non-number or a null input throws, and nothing here catches it. Both branches
     * render the hour and minute that were passed in: "14:05:30" gives "2:05 PM" when time_format
     * is "12h", and "14:05" otherwise.
     */
    fun convertUTCtoLocal(time: String?): String {
        val format12to24: Array<String>? = time?.split(":".toRegex(), limit = 10)?.toTypedArray()
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = format12to24!![0].toInt()
        calendar[Calendar.MINUTE] = format12to24[1].toInt()
        calendar[Calendar.SECOND] = format12to24[2].toInt()
        val currenttimezone = calendar.time
        val calendar1 = Calendar.getInstance()
        val tz = calendar1.timeZone
        val tz_current_id = tz.id
        val tz_current: TimeZone = TimeZone.getTimeZone(tz_current_id)
        val offset = tz_current.getOffset(currenttimezone.time)
        val tzDate = Date(currenttimezone.time + offset)
        // Only the exact value "12h" picks the AM/PM form, and any other value, including "",
        // gives the padded 24-hour form.
        return if (time_format == "12h") {
            DateFormat
                .format("h:mm a", currenttimezone).toString().uppercase(Locale.getDefault())
        } else {
            // Seconds are dropped. Each field is padded on its own, so "7:5:0" gives "07:05".
            convert2Digits(format12to24[0].toInt()) + ":" + convert2Digits(
                format12to24[1].toInt()
            )
        }
    }
    /**
     * Adds one leading zero to values below 10, so 7 gives "07" and 12 stays "12".
     */
    fun convert2Digits(input: Int): String {
        return if (input >= 10) "" + input else "0$input"
    }

}
