/*
 * Lets the user pick either a clock time or a sunrise/sunset offset for a schedule, and hands the
 * choice back to the calling screen as an activity result. The "type" extra selects the mode:
 * "time" shows a TimePicker and returns "HH:MM:00", while any other type shows preset offset rows,
 * a no-offset row and a custom row that opens a NumberPicker dialog. Every path writes the chosen
 * value into timeOffset, and Save returns it with the type through setResult before finishing. The
 * offset field carries the incoming or custom value between initUI, the row handlers and
 * showCustomDialog, and checkOffsetIcon keeps the tick on the current choice.
 */
package com.welvibex.wiser.ui.schedule.offsets

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.welvibex.wiser.R
import com.welvibex.wiser.util.CommonFunc

class OffsetsScheduleActivity : AppCompatActivity() {
    var ll_no_offset: LinearLayout? = null
    var ll_custom_offset: LinearLayout? = null
    var btnSave: Button? = null
    var img_no_offset: ImageView? = null
    var img_custom: ImageView? = null
    /**
     * Tick marks for the six preset rows; checkOffsetIcon shows at most one of them at a time.
     */
    var img_30_bef: ImageView? = null
    var img_15_bef: ImageView? = null
    var img_15_aft: ImageView? = null
    var img_30_aft: ImageView? = null
    var img_1h_aft: ImageView? = null
    var img_2h_aft: ImageView? = null
    var cl_custom_offset: ConstraintLayout? = null
    var tv_title: TextView? = null
    var time_picker: TimePicker? = null
    var tv_offset_title: TextView? = null
    var tvBeforeTitle: TextView? = null
    var tvAfterTitle: TextView? = null
    var tv_offset_time_title: TextView? = null
    var tv_30min_bef: TextView? = null
    var tv_15min_bef: TextView? = null
    var tv_15min_aft: TextView? = null
    var tv_30min_aft: TextView? = null
    var tv_1h_aft: TextView? = null
    var tv_2h_aft: TextView? = null
    /**
     * Value returned under the "offset" extra on Save: "HH:MM:00" in time mode, "HH:MM:00 <side>
     * <type>" for an offset, or the bare type when no offset is chosen.
     */
    var timeOffset: String = ""
    /**
     * Working copy of the incoming or custom offset. Preset rows clear it to "", which makes the
     * custom dialog open at its defaults; when it contains the type, the dialog preloads its hour
     * and minute from it.
     */
    var offset: String = ""
    /**
     * Caller's value, kept unchanged; the dialog shows its reset button on opening only when
     * timeOffset differs from it.
     */
    var offsetTemp: String = ""
    var type_for: String = ""
    /**
     * "time" selects the clock mode, "Sunrise" the sunrise title, and anything else the sunset
     * texts; in offset mode it is also the last word of every stored offset.
     */
    var type: String = ""
    /**
     * Cleared when a preset or the no-offset row is picked, or when Set stores 00:01:00 Before;
     * while false, the dialog opens with its reset button hidden.
     */
    var resetFlag: Boolean = true
    /**
     * Last code passed to checkOffsetIcon.
     */
    var iconId: String = "0"
    /**
     * While true, each dialog opening copies its starting indexes into the three fields below; the
     * first Set clears it, so later openings keep the first copy.
     */
    var flagReset: Boolean = true
    /**
     * Starting hour, minute and side picker indexes of the dialog, captured while flagReset is
     * true.
     */
    var npMinuteReset: Int = 0
    var npHourReset: Int = 0
    var pickerIndexReset: Int = 0

    /**
     * requestWindowFeature has to run before setContentView adds content, so the title is removed
     * first and the layout inflated after.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_offset_activity)
        initUI()
    }

    private fun initUI() {
        ll_no_offset = findViewById(R.id.ll_no_offset)
        ll_custom_offset = findViewById(R.id.ll_custom_offset)
        btnSave = findViewById(R.id.btnSave)
        img_custom = findViewById(R.id.img_custom)
        img_no_offset = findViewById(R.id.img_no_offset)
        tv_title = findViewById(R.id.tv_title)
        cl_custom_offset = findViewById(R.id.cl_custom_offset)
        time_picker = findViewById(R.id.time_picker)
        tv_offset_title = findViewById(R.id.tv_offset_title)
        tv_offset_time_title = findViewById(R.id.tv_offset_time_title)
        tvBeforeTitle = findViewById(R.id.tvBeforeTitle)
        tvAfterTitle = findViewById(R.id.tvAfterTitle)
        img_30_bef = findViewById(R.id.img_30_bef)
        img_15_bef = findViewById(R.id.img_15_bef)
        img_15_aft = findViewById(R.id.img_15_aft)
        img_30_aft = findViewById(R.id.img_30_aft)
        img_1h_aft = findViewById(R.id.img_1h_aft)
        img_2h_aft = findViewById(R.id.img_2h_aft)


        // getStringExtra gives null for a missing extra, and toString on that null gives the text
        // "null", so these fields never hold null but may hold that word.
        type = intent.getStringExtra("type").toString()
        offset = intent.getStringExtra("offset").toString()
        offsetTemp = intent.getStringExtra("offsetTemp").toString()
        type_for = intent.getStringExtra("type_for").toString()

        Log.d("OffsetsScheduleActivity", "initUI: offset : $offset type :  $type offsetTemp : $offsetTemp")

        // Clock mode: the offset list is hidden and only the TimePicker is used.
        if (type == "time") {
            cl_custom_offset?.setVisibility(View.GONE)
            time_picker?.setVisibility(View.VISIBLE)
            // Reads the stored clock preference; only the exact value "12h" turns off the 24-hour
            // view.
            var time_format = "${CommonFunc.getstringvaluefromkey(this, "time_format")}"
            // Any type_for other than "start" gets the finish texts.
            if (type_for == "start") {
                tv_title?.setText(resources.getString(R.string.schedule_start_time))
                tv_offset_time_title?.setText(resources.getString(R.string.please_select_offset_title_start))
            } else {
                tv_title?.setText(resources.getString(R.string.schedule_finish_time))
                tv_offset_time_title?.setText(resources.getString(R.string.please_select_offset_title_finish))
            }
            try {
                // Only a plain clock value is loaded into the picker; text naming a side or a sun
                // event leaves the picker at its default. For "07:45:00" the split gives hour 7
                // and minute 45; parts that aren't numbers, or a value with no colon, throw, and
                // the empty catch leaves the picker as it was.
                if (offset!="" && !offset.contains("after")   && !offset.contains("before")  && !offset.contains("After")  && !offset.contains("Before") && !offset.contains("Sunset") && !offset.contains("Sunrise"))
                {
                        var arr = offset.split(":")
                        time_picker?.setCurrentHour(arr[0].toInt())
                        time_picker?.setCurrentMinute(arr[1].toInt())
                    }

            }catch(e:Exception)
            {

            }
            if (time_format == "12h") {
                time_picker?.setIs24HourView(false)
            } else {
                time_picker?.setIs24HourView(true)

            }
            // Prefills timeOffset from the picker: hour 7 and minute 45 give "07:45:00". The
            // seconds part is always 00.
            timeOffset = ""+String.format("%02d",time_picker?.getHour())+":"+String.format("%02d",time_picker?.getMinute())+":"+String.format("%02d",0)
            btnSave?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Rebuilt at click time, so the saved value is what the picker shows now, not
                    // what it showed at startup.
                    timeOffset = ""+String.format("%02d",time_picker?.getHour())+":"+String.format("%02d",time_picker?.getMinute())+":"+String.format("%02d",0)
                    val returnIntent = Intent()
                    returnIntent.putExtra("type", type)
                    returnIntent.putExtra("offset", timeOffset)
                    setResult(RESULT_OK, returnIntent)
                    finish()

                }
            })
        } else {
            // These row labels are found only in offset mode; in time mode they stay null.
            tv_30min_bef = findViewById(R.id.tv_30min_bef)
            tv_15min_bef = findViewById(R.id.tv_15min_bef)
            tv_15min_aft = findViewById(R.id.tv_15min_aft)
            tv_30min_aft = findViewById(R.id.tv_30min_aft)
            tv_1h_aft = findViewById(R.id.tv_1h_aft)
            tv_2h_aft = findViewById(R.id.tv_2h_aft)
            cl_custom_offset?.setVisibility(View.VISIBLE)
            time_picker?.setVisibility(View.GONE)
            // Opens the custom dialog seeded from offset, with defaults Before, 00 and 01. After a
            // preset pick, offset is "", so the defaults are used.
            ll_custom_offset?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    var strOffset = "Before"
                    var ofsetHour = "00"
                    var ofsetMinute = "01"
                    if (offset != "") {
                        if (offset.contains("After"))
                            strOffset = "After"
                        // "01:30:00 After Sunset" splits into ["01", "30", "00 After Sunset"], so
                        // the dialog gets After, 01 and 30. Values with fewer than three parts,
                        // such as the bare type, keep the defaults. Hour 00 with minute 00 falls
                        // back to minute 01, and an hour of "0" becomes "00".
                        var offsetTimeFormat = offset.split(":").toTypedArray()
                        if (offsetTimeFormat.size > 2) {
                            if (offsetTimeFormat[0] != "00" && offsetTimeFormat[0] != "0")
                                ofsetHour = offsetTimeFormat[0]
                            else
                                ofsetHour = "00"
                            if (offsetTimeFormat[1] != "00" || offsetTimeFormat[0] != "00")
                                ofsetMinute = offsetTimeFormat[1]
                            else
                                ofsetMinute = "01"
                            Log.d("", "offsetTimeFormat: time "+offsetTimeFormat[0]+"  : "+offsetTimeFormat[1])
                        }
                    }
                    showCustomDialog(strOffset, ofsetHour, ofsetMinute)
                }
            })
            // No offset: the result becomes the bare type, such as "Sunset", and offset holds the
            // same text.
            ll_no_offset?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    timeOffset = type
                    offset = timeOffset
                    checkOffsetIcon("0")
                    resetFlag = false
                }
            })
            // Each preset row stores its fixed value through setOffset, ticks its row, then clears
            // offset, so only timeOffset keeps the choice. Codes 2 to 7 follow the order of the
            // tick images in checkOffsetIcon.
            tv_30min_bef?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setOffset("Before", "00", "30")
                    checkOffsetIcon("2")
                    resetFlag = false
                    offset = ""
                }
            })
            tv_15min_bef?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setOffset("Before", "00", "15")
                    checkOffsetIcon("3")
                    resetFlag = false
                    offset = ""
                }
            })
            tv_15min_aft?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setOffset("After", "00", "15")
                    checkOffsetIcon("4")
                    resetFlag = false
                    offset = ""
                }
            })
            tv_30min_aft?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setOffset("After", "00", "30")
                    checkOffsetIcon("5")
                    resetFlag = false
                    offset = ""
                }
            })
            tv_1h_aft?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setOffset("After", "01", "00")
                    checkOffsetIcon("6")
                    resetFlag = false
                    offset = ""
                }
            })
            tv_2h_aft?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setOffset("After", "02", "00")
                    checkOffsetIcon("7")
                    resetFlag = false
                    offset = ""
                }
            })

            Log.d("OffsetsScheduleActivity", "initUI: offset : $offset")
            // Maps the incoming value to a row. An offset for another sun event, such as "00:30:00
            // Before Sunrise" while type is "Sunset", falls back to no offset. The preset patterns
            // are tested in order as substrings, and the first match ticks its row and clears
            // offset. Anything else with a side word counts as custom, and offset is kept so the
            // dialog preloads it.
            if (offset.contains("After") || offset.contains("Before")) {
                timeOffset = offset
                if (!timeOffset.contains(type)) {
                    checkOffsetIcon("0")
                    timeOffset = type
                    offset = ""
                } else if (offset.contains("00:30") && offset.contains("Before")) {
                    offset = ""
                    checkOffsetIcon("2")
                } else if (offset.contains("00:15") && offset.contains("Before")) {
                    offset = ""
                    checkOffsetIcon("3")
                } else if (offset.contains("00:15") && offset.contains("After")) {
                    offset = ""
                    checkOffsetIcon("4")
                } else if (offset.contains("00:30") && offset.contains("After")) {
                    offset = ""
                    checkOffsetIcon("5")
                } else if (offset.contains("1:00:00") && offset.contains("After")) {
                    offset = ""
                    checkOffsetIcon("6")
                } else if (offset.contains("2:00:00") && offset.contains("After")) {
                    offset = ""
                    checkOffsetIcon("7")
                } else checkOffsetIcon("1")
            } else {
                // A value with no side word, including a clock time or "", is treated as no
                // offset.
                checkOffsetIcon("0")
                timeOffset = type
                offset = timeOffset
            }
            Log.d("OffsetsScheduleActivity", "initUI: offset : $offset")
            Log.d("OffsetsScheduleActivity", "initUI: type : $type")

            // For Sunrise only the title is set, and the rows and headings keep the layout's text;
            // every other type gets the sunset strings for all of them.
            if (type == "Sunrise") {
                tv_title?.setText(resources.getString(R.string.sunrise_offset))
            } else {
                tv_title?.setText(resources.getString(R.string.sunset_offset))
                tv_30min_bef?.setText(resources.getString(R.string.minutes_before_sunset_30))
                tv_15min_bef?.setText(resources.getString(R.string.minutes_before_sunset_15))
                tv_15min_aft?.setText(resources.getString(R.string.minutes_after_sunset_15))
                tv_30min_aft?.setText(resources.getString(R.string.minutes_after_sunset_30))
                tv_1h_aft?.setText(resources.getString(R.string.minutes_after_sunset_1_hour))
                tv_2h_aft?.setText(resources.getString(R.string.minutes_after_sunset_2_hour))
                tv_offset_title?.setText(resources.getString(R.string.please_select_sunset_offset))
                tvBeforeTitle?.setText(resources.getString(R.string.before_sunset))
                tvAfterTitle?.setText(resources.getString(R.string.after_sunset))
            }
            // Returns whatever timeOffset holds, so saving an untouched screen returns the value
            // worked out above.
            btnSave?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("type", type)
                    returnIntent.putExtra("offset", timeOffset)
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }
            })
        }
    }

    /**
     * Every tick is hidden and the custom row's arrow restored first. Then code "0" shows the
     * no-offset tick, "1" swaps the custom arrow for the OK drawable, and "2" to "7" show one
     * preset tick. Any other code leaves nothing ticked.
     */
    fun checkOffsetIcon(section: String) {
        iconId = section
        img_30_bef?.setVisibility(View.GONE)
        img_15_bef?.setVisibility(View.GONE)
        img_15_aft?.setVisibility(View.GONE)
        img_30_aft?.setVisibility(View.GONE)
        img_1h_aft?.setVisibility(View.GONE)
        img_2h_aft?.setVisibility(View.GONE)
        img_custom?.setBackground(resources.getDrawable(R.drawable.black_arrow))
        img_no_offset?.setVisibility(View.GONE)
        if (section == "0") img_no_offset?.setVisibility(View.VISIBLE) else if (section == "1") img_custom?.setBackground(
            resources.getDrawable(R.drawable.ic_ok)
        ) else if (section == "2") img_30_bef?.setVisibility(View.VISIBLE)
        else if (section == "3") img_15_bef?.setVisibility(View.VISIBLE)
        else if (section == "4") img_15_aft?.setVisibility(View.VISIBLE)
        else if (section == "5") img_30_aft?.setVisibility(View.VISIBLE)
        else if (section == "6") img_1h_aft?.setVisibility(View.VISIBLE)
        else if (section == "7") img_2h_aft?.setVisibility(View.VISIBLE)
    }

    /**
     * Builds the stored form "HH:MM:00 <side> <type>": setOffset("After", "01", "00") with type
     * "Sunrise" gives "01:00:00 After Sunrise".
     */
    private fun setOffset(text: String, hour: String, minute: String) {
        timeOffset = "$hour:$minute:00 $text $type"
        offset = timeOffset
    }

    /**
     * Linear search for the first exact match. A missing item also returns 0, the same as a match
     * at index 0, so callers fall back to the first entry.
     */
    fun findIndex(arr: Array<String>, item: String): Int {
        var itemIndex = 0
        try {
            for (i in 0 until arr.size) {
                if (arr[i] == item) {
                    itemIndex = i
                    break
                }
            }
        } catch (e: Exception) {
        }
        return itemIndex
    }

    /**
     * ofsetVal, offsetHour and offsetMinute seed the hour, minute and side pickers. The hour and
     * minute seeds are looked up only when offset contains the type, meaning a custom value for
     * this event is loaded. Picker changes update only the local eachTimeHour, eachTimeMinute and
     * pickerIndex, and only Set writes them back into timeOffset and offset.
     */
    private fun showCustomDialog(ofsetVal: String, offsetHour: String, offsetMinute: String) {
        Log.d(
            "OffsetsScheduleActivity",
            "showCustomDialog: ofsetVal : " + ofsetVal + " offsetHour : " + offsetHour + " offsetMinute : " + offsetMinute
        )
        // Words written into the result and used to find the starting side; ofsetBeforeAfter1
        // holds the labels the picker displays. In both arrays, index 0 is before and 1 is after.
        var ofsetBeforeAfter =
            arrayOf(resources.getString(R.string.before), resources.getString(R.string.after))
        var ofsetBeforeAfter1 = arrayOf(
            resources.getString(R.string.before_loc),
            resources.getString(R.string.after_loc)
        )
        var pickerIndex = 0
        var ofset = ofsetVal
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogLayout = inflater.inflate(R.layout.layout_schedule_custom_popup, null, false)
        val btnSet = dialogLayout.findViewById<Button>(R.id.btnSet)
        val btnReSet = dialogLayout.findViewById<Button>(R.id.btnReSet)
        val btnCancel = dialogLayout.findViewById<Button>(R.id.btnCancel)
        val tvBeforeAfter = dialogLayout.findViewById<TextView>(R.id.tvBeforeAfter)
        val picker_before_after = dialogLayout.findViewById<NumberPicker>(R.id.picker_before_after)
        val np_hour = dialogLayout.findViewById<NumberPicker>(R.id.np_hour)
        val np_minute = dialogLayout.findViewById<NumberPicker>(R.id.np_minute)
        // These are picker indexes, not values: offsetHourTemp indexes CommonFunc.hour, and
        // offsetMinuteTemp indexes whichever minute list is shown. The minute index starts at 1.
        var offsetHourTemp = 0
        var offsetMinuteTemp = 1
        builder.setView(dialogLayout)
        val dialog = builder.create()
        // Hour and minute text that Set writes; the listeners below keep them in step with the
        // pickers.
        var eachTimeHour: String = offsetHour
        var eachTimeMinute: String = offsetMinute
        if (type == "Sunrise") tvBeforeAfter.setText(resources.getString(R.string.before_after_sunrise)) else tvBeforeAfter.setText(resources.getString(R.string.before_after_sunset))

        // Set again once the hour returns to 00, so the full minute list is restored on the next hour change
        var hourRestFlag = true
        if (np_hour != null) {
            // With no custom value for this event, the hour starts at index 0 and its text at
            // "00".
            if (offset.contains(type)) offsetHourTemp = findIndex(
                CommonFunc.hour,
                offsetHour
            ) else {
                eachTimeHour = "00"
                offsetHourTemp = 0
            }
            np_hour.setMinValue(0)
            np_hour.setMaxValue(CommonFunc.hour.size - 1)
            np_hour.setDisplayedValues(CommonFunc.hour)
            np_hour.setWrapSelectorWheel(true)
            np_hour.setValue(offsetHourTemp)
            np_hour.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                    // Any hour move counts as a change and shows the reset button.
                    eachTimeHour = CommonFunc.hour[newVal]
                    btnReSet.setVisibility(View.VISIBLE)
                    // Moving onto hour 00 sets the minute picker to offsetMinuteTemp, and
                    // eachTimeMinute to the minute it shows.
                    if (CommonFunc.hour[newVal] == "00") {
                        // Two minute lists are used: minute01 while the hour is 00 and minute
                        // otherwise. Each switch swaps the list, moves the minute picker to
                        // offsetMinuteTemp and installs a listener that reads the new list,
                        // replacing the one attached later in this method.
                        if (offset.contains(type)) offsetMinuteTemp =
                            findIndex(CommonFunc.minute01, offsetMinute)
                        eachTimeMinute = CommonFunc.minute01[offsetMinuteTemp]
                        Log.d(
                            "OffsetsScheduleActivity",
                            "showCustomDialog: np_minute_temp ~~ : " + offsetMinuteTemp + " eachTimeMinute : " + eachTimeMinute
                        )
                        // NumberPicker rejects a displayed-values array shorter than its current
                        // max minus min plus one, so the order of setMaxValue and
                        // setDisplayedValues decides whether a switch between lists of different
                        // lengths is accepted.
                        np_minute.setMaxValue(CommonFunc.minute01.size - 1)
                        np_minute.setDisplayedValues(CommonFunc.minute01)
                        np_minute.setMinValue(0)
                        np_minute.setWrapSelectorWheel(true)
                        np_minute.setValue(offsetMinuteTemp)
                        np_minute.setOnValueChangedListener(object :
                            NumberPicker.OnValueChangeListener {
                            override fun onValueChange(
                                picker: NumberPicker,
                                oldVal: Int,
                                newVal: Int
                            ) {
                                val text =
                                    "Changed from " + CommonFunc.minute01[oldVal] + " to " + CommonFunc.minute01[newVal]
                                eachTimeMinute = CommonFunc.minute01[newVal]
                                btnReSet.setVisibility(View.VISIBLE)
                            }
                        })
                        hourRestFlag = true
                    } else if (hourRestFlag) {
                        // Only the first move off 00 swaps the list; moves between non-zero hours
                        // leave the minute picker as it is.
                        hourRestFlag = false
                        // With no custom value for this event, the minute index stays at its last
                        // value. eachTimeMinute becomes the minute the picker shows.
                        if (offset.contains(type)) offsetMinuteTemp =
                            findIndex(CommonFunc.minute, offsetMinute)
                        eachTimeMinute = CommonFunc.minute[offsetMinuteTemp]
                        Log.d("OffsetsScheduleActivity", "showCustomDialog: np_minute_temp : ~ $offsetMinuteTemp")
                        np_minute.setDisplayedValues(CommonFunc.minute)
                        np_minute.setMaxValue(CommonFunc.minute.size - 1)
                        np_minute.setMinValue(0)
                        np_minute.setWrapSelectorWheel(true)
                        np_minute.setValue(offsetMinuteTemp)
                        np_minute.setOnValueChangedListener(object :
                            NumberPicker.OnValueChangeListener {
                            override fun onValueChange(
                                picker: NumberPicker,
                                oldVal: Int,
                                newVal: Int
                            ) {
                                val text =
                                    "Changed from " + CommonFunc.minute[oldVal] + " to " + CommonFunc.minute[newVal]
                                eachTimeMinute = CommonFunc.minute[newVal]
                                btnReSet.setVisibility(View.VISIBLE)
                            }
                        })
                    }

                }
            })
        }
        if (np_minute != null) {
            // The first minute list follows the starting hour: hour 00 looks up offsetMinute in
            // minute01, any other hour uses minute. Without a custom value for this event,
            // eachTimeMinute starts as "01".
            if (eachTimeHour == "00") {
                offsetMinuteTemp = findIndex(CommonFunc.minute01, offsetMinute)
                if(!offset.contains(type))
                {
                    eachTimeMinute ="01"
                }
                np_minute.setMaxValue(CommonFunc.minute01.size - 1)
                np_minute.setDisplayedValues(CommonFunc.minute01)
            } else{
                if (offset.contains(type)) offsetMinuteTemp = findIndex(
                    CommonFunc.minute,
                    offsetMinute
                ) else{
                    eachTimeMinute ="01"
                }
                np_minute.setMaxValue(CommonFunc.minute.size - 1)
                np_minute.setDisplayedValues(CommonFunc.minute)
            }
            Log.d(
                "OffsetsScheduleActivity",
                "showCustomDialog: eachTimeHour :$eachTimeHour ~np_minute_temp ~ $offsetMinuteTemp  offsetMinute : $offsetMinute  @@ ${offset.contains(type)}"
            )
            np_minute.setMinValue(0)
            np_minute.setWrapSelectorWheel(true)
            np_minute.setValue(offsetMinuteTemp)
            // First minute listener; it picks the list from the current hour text. The hour
            // listener replaces it whenever it swaps the list.
            np_minute.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                    if (eachTimeHour == "00") eachTimeMinute = CommonFunc.minute01[newVal] else
                        eachTimeMinute = CommonFunc.minute[newVal]
                    btnReSet.setVisibility(View.VISIBLE)
                }
            })
        }
        // pickerIndex is the side that Set writes. It starts from ofset and is changed by the side
        // picker or by reset.
        pickerIndex = findIndex(ofsetBeforeAfter, ofset)
        if (flagReset) {
            npMinuteReset = offsetMinuteTemp
            npHourReset = offsetHourTemp
            pickerIndexReset = pickerIndex
        }
        // Reset returns to hour 00, the first minute01 entry and side index 0.
        // NumberPicker.setValue does not fire the change listener, so the minute list, its
        // listener and both eachTime texts are set here by hand, and hourRestFlag is set so the
        // next hour move reloads the minute list.
        btnReSet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btnReSet.setVisibility(View.GONE)
                pickerIndex = 0
                np_hour.setValue(0)
                hourRestFlag = true
                np_minute.setMaxValue(CommonFunc.minute01.size - 1)
                np_minute.setDisplayedValues(CommonFunc.minute01)
                np_minute.setValue(0)
                np_minute.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                        eachTimeMinute = CommonFunc.minute01[newVal]
                        btnReSet.setVisibility(View.VISIBLE)
                    }
                })
                eachTimeMinute = CommonFunc.minute01[0]
                eachTimeHour = CommonFunc.hour[0]
                picker_before_after.setValue(0)
                Log.d(
                    "OffsetsScheduleActivity",
                    "showCustomDialog: offset :" + offset + "  ~~ " + eachTimeMinute + "   " + npMinuteReset + "  npHourReset : " + npHourReset
                )

            }
        })
        // Builds the same form as setOffset from the pickers: hour "01", minute "30", side index 1
        // and type "Sunset" give "01:30:00 " plus the after word plus " Sunset". offset gets the
        // same text, so reopening the dialog preloads it. Storing 00:01:00 Before clears
        // resetFlag.
        btnSet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                timeOffset =
                    "$eachTimeHour:$eachTimeMinute:00 ${ofsetBeforeAfter[pickerIndex]} $type"
                offset = "$eachTimeHour:$eachTimeMinute:00 ${ofsetBeforeAfter[pickerIndex]} $type"
                dialog.dismiss()
                checkOffsetIcon("1")
                resetFlag = !(timeOffset.contains("00:01:00") && timeOffset.contains("Before"))
                Log.d(
                    "OffsetsScheduleActivity",
                    "showCustomDialog: offset : " + offset + "  resetFlag :" + resetFlag
                )
                // Stops later openings from overwriting the copied starting indexes.
                flagReset = false
            }
        })

        // The side picker has exactly two positions, 0 and 1, and shows the display labels.
        if (picker_before_after != null) {
            picker_before_after.setMinValue(0)
            picker_before_after.setMaxValue(1)
            picker_before_after.setDisplayedValues(ofsetBeforeAfter1)
            picker_before_after.setWrapSelectorWheel(true)
            // The starting side is looked up in ofsetBeforeAfter, the stored words. An unmatched
            // ofset shows index 0.
            picker_before_after.setValue(findIndex(ofsetBeforeAfter, ofset))
            picker_before_after.setOnValueChangedListener(object :
                NumberPicker.OnValueChangeListener {

                override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                    val text =
                        "Changed from " + ofsetBeforeAfter1[oldVal] + " to " + ofsetBeforeAfter1[newVal] + "   --- " + newVal
                    // Only the index is kept; Set turns it into the stored word.
                    pickerIndex = newVal
                    btnReSet.setVisibility(View.VISIBLE)
                    Log.d("OffsetsScheduleActivity", "showCustomDialog: text :$text")
                }
            })
        }
        dialog.show()
        // Cancel only closes the dialog. The pickers changed only locals, so timeOffset and offset
        // stay as they were before it opened.
        btnCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })
        Log.d(
            "OffsetsScheduleActivity",
            "showCustomDialog: offset : $timeOffset offsetTemp : $offsetTemp  resetFlag :$resetFlag  type : $type"
        )
        // Reset button state on opening. It is hidden for 00:01:00 Before, for no offset
        // (timeOffset equals type) and when offset is empty, as after a preset pick. Otherwise it
        // shows only if timeOffset differs from the caller's offsetTemp and resetFlag is set.
        // Opening with offsetTemp "00:45:00 Before Sunset" keeps it hidden until a different value
        // is Set and the dialog is reopened.
        if ((timeOffset.contains("00:01:00")
                    && timeOffset.contains("Before"))
            || timeOffset == type
            || offset == ""
        )
            btnReSet.setVisibility(View.GONE) else if (timeOffset != offsetTemp && resetFlag && !(timeOffset.contains(
                "00:01:00"
            ) && timeOffset.contains("Before"))
        ) btnReSet.setVisibility(View.VISIBLE) else btnReSet.setVisibility(
            View.GONE
        )
    }

    /**
     * Closes without setResult, so the caller gets RESULT_CANCELED and no extras.
     */
    fun onBack(v: View) {
        finish()
    }

    /**
     * Only logs each resume before the normal resume handling.
     */
    override fun onResume() {
        Log.d("OffsetsScheduleActivity", "onResume: call")
        super.onResume()
    }
}

private const val TAG = "OffsetsScheduleActivity"
