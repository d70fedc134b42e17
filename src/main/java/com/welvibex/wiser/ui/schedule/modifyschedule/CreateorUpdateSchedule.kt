/*
 * Lets the user add or edit one device schedule: its name, start and end time, days of the week,
 * and the on/off or brightness state it applies. initUI fills the screen from a schedule and
 * device held in static fields of other screens. fetchActions then reads the schedule's actions
 * through the Ayla SDK and adjusts the state picker. Time choices go through a popup to
 * OffsetsScheduleActivity and come back in onActivityResult, which writes startEachTime or
 * endEachTime depending on isStartTime. Save or add passes these fields, daysList, stateonoff and
 * levelBrightness to CreateScheduleViewModel, and backFlag tracks unsaved edits so onBack can ask
 * before closing.
 */
package com.welvibex.wiser.ui.schedule.modifyschedule

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaSchedule
import com.aylanetworks.aylasdk.AylaScheduleAction
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.ui.schedule.manageschedule.ManageScheduleActivity
import com.welvibex.wiser.ui.schedule.manageschedule.ManageScheduleAdapter
import com.welvibex.wiser.ui.schedule.offsets.OffsetsScheduleActivity
import com.welvibex.wiser.util.CommonFunc

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val TAG = "CreateorUpdateSchedule"

/**
 * Expects DeviceControlActivity.aylaDevice and ManageScheduleAdapter.aylaSchedule to be set before
 * launch, because initUI dereferences both with !!. ManageScheduleActivity.fromAddSchedule picks
 * add mode, and initUI clears it on first read.
 */
class CreateorUpdateSchedule : AppCompatActivity() {


    /**
     * Assigned only in saveSchedule, so as a lateinit property it throws if read before any save
     * has started.
     */
    internal lateinit var createScheduleViewModel: CreateScheduleViewModel

    /**
     * Progress indicator shared by save and delete. The save observer dismisses it; for delete it
     * is shown before the request starts.
     */
    var dialog = ProgressDialogAyla()

    private var btnSunday: Button? = null
    private var btnAddSchedule: Button? = null
    private var btnMonday: Button? = null
    private var btnTuesday: Button? = null
    private var btnWednesday: Button? = null
    private var btnThursday: Button? = null
    private var btnFriday: Button? = null
    private var btnSaturday: Button? = null
    private var btnSave: Button? = null
    private var btnDelete: Button? = null
    private var scheduleName: String? = null
    private var editSchedulename: EditText? = null
    private var llStarttime: LinearLayout? = null
    private var llEndtime: LinearLayout? = null
    private var constraintlayoutparent: ConstraintLayout? = null
    private var txtStarttime: TextView? = null
    private var txtEndtime: TextView? = null
    private var picker_on_off: NumberPicker? = null
    /**
     * Labels for picker_on_off, built in initUI. Index 0 is the turn-off text and 1 the turn-on
     * text. On the percentage model, indices 2 to 97 hold "5%" to "100%", so n% sits at index n -
     * 3.
     */
    var pickeronoff: Array<String>? = null
    var aylaSchedule: AylaSchedule? = null
    /**
     * Working start time sent to the view model: either a 24-hour "HH:mm:ss" string or a string
     * containing Sunrise or Sunset. It is replaced whenever the offsets screen returns a start
     * value.
     */
    private var startEachTime: String = ""
    /**
     * Start string exactly as loaded from the schedule. It is assigned only in initUI and is sent
     * to the offsets screen as offsetTemp, next to the working value.
     */
    private var startEachTimeTemp: String = ""
    /**
     * Working end time, in the same form as startEachTime. Empty means no end chosen, and
     * fetchActions may set it to midnight or clear it.
     */
    private var endEachTime: String = ""
    private var endEachTimeTemp: String = ""
    /**
     * Set by the start or end row click before the popup opens. onActivityResult reads it to
     * decide which time the returned value replaces.
     */
    private var isStartTime: Boolean? = true
    /**
     * Holds "ON" or "OFF". The picker listener and fetchActions (from the Switch action) set it,
     * and it is sent with the schedule on save.
     */
    private var stateonoff: String = "ON"

    /**
     * Brightness digits without the percent sign, e.g. "45" for "45%". It is empty when the picker
     * shows plain on or off.
     */
    private var levelBrightness: String = ""
    private var tv_title: TextView? = null
    /**
     * Preference read once in onCreate; only "12h" gives the time picker a 12-hour view.
     */
    var time_format = ""
    /**
     * True while there are no unsaved edits. Day taps and every RESULT_OK from the offsets screen
     * set it to false, and starting a save or add sets it to true again. onBack asks for
     * confirmation only while it is false.
     */
    var backFlag: Boolean = true
    /**
     * Literal markers searched for in time strings; a string that contains either one is handled
     * as a sunrise or sunset offset, not a clock time.
     */
    var sunset = ""
    var sunrise = ""
    /**
     * Scratch position for the day being removed in the day-button listeners; it is meaningful
     * only right after their search loop.
     */
    var index = 0
    /**
     * Selected days as numbers 1 (Sunday) to 7 (Saturday), following the day-button mapping. Order
     * follows the loaded schedule and then the taps, and a tap adds a day only when it is absent.
     */
    private var daysList: ArrayList<Int>? = null
    private var tvStartTitle: TextView? = null
    private var tvEndTitle: TextView? = null
    private var tvStateTitle: TextView? = null


    /**
     * Request code for OffsetsScheduleActivity; onActivityResult ignores results with any other
     * code.
     */
    private var SCHEDULE_OFSET_ACTIVITY_REQUEST_CODE = 10


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView; Android throws if the content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(com.welvibex.wiser.R.layout.layout_screen_new_edit_schedule)
        // Read before initUI because the time popup reads time_format.
        time_format = CommonFunc.getstringvaluefromkey(this, "time_format").toString()

        stateonoff = "ON"
        // Must exist before initUI, which adds the loaded days to it.
        daysList = ArrayList()
        initUI()
    }

    private fun initUI() {

        tvStateTitle = findViewById<TextView>(com.welvibex.wiser.R.id.tvStateTitle)

        // The !! throws if there is no device or no OEM model. contains with ignoreCase false is
        // case-sensitive. A match gives the 98-entry percentage list; anything else gives the
        // two-entry on/off list.
        if (DeviceControlActivity.aylaDevice?.oemModel?.contains("SQR226U1XXW",false)!!) {
            // The entries are joined with commas and split apart again, so the turn_off and
            // turn_on strings must contain no comma, or they would split into extra entries.
            val pickerEntries = resources.getString(com.welvibex.wiser.R.string.turn_off) + "," +
                    resources.getString(com.welvibex.wiser.R.string.turn_on) + "," + "5%" + "," + "6%" + "," + "7%" + "," + "8%" + "," + "9%" + "," + "10%" + "," + "11%" + "," + "12%" + "," + "13%" + "," + "14%" + "," + "15%" + "," + "16%" + "," + "17%" + "," + "18%" + "," + "19%" + "," + "20%" + "," + "21%" + "," + "22%" + "," + "23%" + "," + "24%" + "," + "25%" + "," + "26%" + "," + "27%" + "," + "28%" + "," + "29%" + "," + "30%" + "," + "31%" + "," + "32%" + "," + "33%" + "," + "34%" + "," + "35%" + "," + "36%" + "," + "37%" + "," + "38%" + "," + "39%" + "," + "40%" + "," + "41%" + "," + "42%" + "," + "43%" + "," + "44%" + "," + "45%" + "," + "46%" + "," + "47%" + "," + "48%" + "," + "49%" + "," + "50%" + "," + "51%" + "," + "52%" + "," + "53%" + "," + "54%" + "," + "55%" + "," + "56%" + "," + "57%" + "," + "58%" + "," + "59%" + "," + "60%" + "," + "61%" + "," + "62%" + "," + "63%" + "," + "64%" + "," + "65%" + "," + "66%" + "," + "67%" + "," + "68%" + "," + "69%" + "," + "70%" + "," + "71%" + "," + "72%" + "," + "73%" + "," + "74%" + "," + "75%" + "," + "76%" + "," + "77%" + "," + "78%" + "," + "79%" + "," + "80%" + "," + "81%" + "," + "82%" + "," + "83%" + "," + "84%" + "," + "85%" + "," + "86%" + "," + "87%" + "," + "88%" + "," + "89%" + "," + "90%" + "," + "91%" + "," + "92%" + "," + "93%" + "," + "94%" + "," + "95%" + "," + "96%" + "," + "97%" + "," + "98%" + "," + "99%" + "," + "100%";
            pickeronoff = pickerEntries.split(",")
                .toTypedArray()
        } else {
            val pickerEntries = resources.getString(com.welvibex.wiser.R.string.turn_off) + "," + resources.getString(
                com.welvibex.wiser.R.string.turn_on
            )
            pickeronoff = pickerEntries.split(",")
                .toTypedArray()

            // Only the two-entry list retitles the state row; the percentage model keeps the title
            // from the layout.
            tvStateTitle?.text = resources.getString(com.welvibex.wiser.R.string.state)
        }
        llStarttime = findViewById<LinearLayout>(com.welvibex.wiser.R.id.llStarttime)
        llEndtime = findViewById<LinearLayout>(com.welvibex.wiser.R.id.llEndtime)
        txtStarttime = findViewById<TextView>(com.welvibex.wiser.R.id.txtStarttime)
        tvStartTitle = findViewById<TextView>(com.welvibex.wiser.R.id.tvStartTitle)
        tvEndTitle = findViewById<TextView>(com.welvibex.wiser.R.id.tvEndTitle)
        txtEndtime = findViewById<TextView>(com.welvibex.wiser.R.id.txtEndtime)
        tv_title = findViewById<TextView>(com.welvibex.wiser.R.id.tv_title)
        constraintlayoutparent = findViewById<ConstraintLayout>(com.welvibex.wiser.R.id.constraintlayoutparent)
        editSchedulename = findViewById<EditText>(com.welvibex.wiser.R.id.editSchedulename)
        btnMonday = findViewById<Button>(com.welvibex.wiser.R.id.btnMonday)
        btnTuesday = findViewById<Button>(com.welvibex.wiser.R.id.btnTuesday)
        btnWednesday = findViewById<Button>(com.welvibex.wiser.R.id.btnWednesday)
        btnThursday = findViewById<Button>(com.welvibex.wiser.R.id.btnThursday)
        btnFriday = findViewById<Button>(com.welvibex.wiser.R.id.btnFriday)
        btnSaturday = findViewById<Button>(com.welvibex.wiser.R.id.btnSaturday)
        btnSunday = findViewById<Button>(com.welvibex.wiser.R.id.btnSunday)
        btnSave = findViewById<Button>(com.welvibex.wiser.R.id.btnSave)
        btnDelete = findViewById<Button>(com.welvibex.wiser.R.id.btnDelete)
        btnAddSchedule = findViewById<Button>(com.welvibex.wiser.R.id.btnAddSchedule)
        picker_on_off = findViewById<NumberPicker>(com.welvibex.wiser.R.id.picker_on_off)

        // Set here, not at declaration, so the checks below and convertUTCtoLocal compare against
        // these exact, case-sensitive words.
        sunrise = "Sunrise"
        sunset = "Sunset"

        if (picker_on_off != null) {
            picker_on_off!!.minValue = 0
            // maxValue is the last index: 97 for the percentage list and 1 for on/off.
            picker_on_off!!.maxValue = pickeronoff!!.size - 1
            picker_on_off!!.displayedValues = pickeronoff
            picker_on_off!!.wrapSelectorWheel = true
            // Starts on index 1, the turn-on entry, which matches the initial "ON" in stateonoff.
            // fetchActions may move it later.
            picker_on_off!!.value = 1
            // Maps the chosen label to stateonoff and levelBrightness. "45%" gives ON and "45".
            // The turn-on text, or any label containing "ON", gives ON with no level. Anything
            // else gives OFF with no level. Picker changes leave backFlag untouched.
            picker_on_off!!.setOnValueChangedListener { picker, oldVal, newVal ->
                if (pickeronoff!![newVal].contains("%") || pickeronoff!![newVal].contains(resources.getString(com.welvibex.wiser.R.string.turn_on))
                    || pickeronoff!![newVal].contains("ON")
                ) {
                    if (pickeronoff!![newVal].contains("%")) {
                        levelBrightness = pickeronoff!![newVal].replace("%", "")
                    } else {
                        levelBrightness = ""
                    }
                    stateonoff = "ON"
                } else {
                    stateonoff = "OFF"
                    levelBrightness = ""
                }

            }


        }





        // The schedule to edit, or the one prepared for adding, is taken from a static field of
        // ManageScheduleAdapter.
        aylaSchedule = ManageScheduleAdapter.aylaSchedule

        Log.d("CreateorUpdateSchedule", "initUI: start time : ${aylaSchedule?.startTimeEachDay}")

        scheduleName = aylaSchedule?.displayName
        // These `!!` throw if there is no schedule or no start string. An added schedule must
        // therefore arrive with a non-null start string, possibly empty; an unset end reads as "".
        startEachTime = aylaSchedule?.startTimeEachDay!!
        startEachTimeTemp = aylaSchedule?.startTimeEachDay!!
        // A null end is stored as empty, so the checks below treat it as no end.
        endEachTime = aylaSchedule?.endTimeEachDay ?: ""
        endEachTimeTemp = aylaSchedule?.endTimeEachDay ?: ""
        editSchedulename?.setText(scheduleName)

        // Offset strings are shown through CommonFunc.offsetTimeFormat. The result is lowercased
        // only when the raw string, after trimming, still contains a space.
        if (startEachTime.contains(sunrise) || startEachTime.contains(sunset)) {
            if (txtStarttime != null) {
                txtStarttime?.setText(
                    if (startEachTime.trim().contains(" ")) CommonFunc.offsetTimeFormat(
                        applicationContext,
                        startEachTime
                    ).trim().lowercase(Locale.getDefault()) else CommonFunc.offsetTimeFormat(
                        applicationContext,
                        startEachTime
                    ).trim()
                )
            }
        } else {
            // An empty start, and "00:00:00" when adding, count as "no start chosen". In that case
            // the start stays blank, so showStartEndTitle hides it and the add button stays disabled.
            if (startEachTime != "" && startEachTime != "00:00:00") {

            // A clock time must have three colon-separated numeric fields, e.g. "18:30:00", for
            // convertUTCtoLocal. It is then shown through convert24HourTimeTo12Hour.
            startEachTime =convertUTCtoLocal(startEachTime)
                txtStarttime?.text = convert24HourTimeTo12Hour(startEachTime)
            } else {
                // This check runs before fromAddSchedule is cleared below, and that order matters.
                // When editing, a stored "00:00:00" is a real midnight start and is displayed,
                // e.g. as "12:00 AM" in 12-hour mode. When adding, it stays blank.
                if (startEachTime == "00:00:00" && ManageScheduleActivity.fromAddSchedule == false) {
                    txtStarttime?.text = convert24HourTimeTo12Hour(startEachTime)
                }
            }
        }
        // Add mode shows only the add button and the add title; edit mode shows save and delete
        // with the edit title.
        if (ManageScheduleActivity.fromAddSchedule == true) {
            // Cleared at once, so the next opening of this screen is in edit mode unless the flag
            // is set again.
            ManageScheduleActivity.fromAddSchedule = false
            btnSave?.visibility = View.GONE
            btnDelete?.visibility = View.GONE
            btnAddSchedule?.visibility = View.VISIBLE
            // With the days cleared, the !! in the day loop below throws into its empty catch. An
            // added schedule therefore starts with no day selected.
            aylaSchedule?.daysOfWeek=null
            tv_title?.text = resources.getString(com.welvibex.wiser.R.string.add_schedule)
        } else {
            btnSave?.visibility = View.VISIBLE
            btnDelete?.visibility = View.VISIBLE
            btnAddSchedule?.visibility = View.GONE
            tv_title?.text = resources.getString(com.welvibex.wiser.R.string.edit_schedule)
        }

        // End times follow the start rules, except that a stored "00:00:00" is left blank here;
        // fetchActions decides later whether to show it.
        if (endEachTime.contains(sunrise) || endEachTime.contains(sunset)) {

            if (txtEndtime != null) {

                txtEndtime?.setText(
                    if(endEachTime.trim().contains(" ")) CommonFunc.offsetTimeFormat(
                        applicationContext,
                        endEachTime
                    ).trim().lowercase(Locale.getDefault())else CommonFunc.offsetTimeFormat(
                        applicationContext,
                        endEachTime
                    ).trim()

                )
            }
        } else {

            if(endEachTime!="" && endEachTime!="00:00:00") {
                endEachTime =convertUTCtoLocal(endEachTime)
                txtEndtime?.text = convert24HourTimeTo12Hour(endEachTime)
            }
        }


        try {
            if (aylaSchedule?.startTimeEachDay != "" && aylaSchedule?.startTimeEachDay != null && aylaSchedule?.startTimeEachDay != "null") {
                val hh = aylaSchedule?.startTimeEachDay!!
                val splited: Array<String> =
                    hh.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
            }

            if (aylaSchedule?.endTimeEachDay != "" && aylaSchedule?.endTimeEachDay != null && aylaSchedule?.endTimeEachDay != "null") {
                val smh = aylaSchedule?.endTimeEachDay!!
                val split: Array<String> =
                    smh.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
            }
        } catch (e: Exception) {
        }


        try {
            // Restores the selected days. Each stored number goes into daysList and turns its
            // button to white on a circle, from 1 for Sunday to 7 for Saturday. A number outside 1
            // to 7 is still added to daysList but highlights no button.
            if (aylaSchedule?.daysOfWeek!!.isNotEmpty()) {
                for (days in aylaSchedule?.daysOfWeek!!) {
                    Log.e("daysListArray ", "aylaSchedule $days")
                    daysList?.add(days)

                    if (days == 1) {
                        btnSunday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                        btnSunday?.setTextColor(resources.getColor(R.color.white))
                    }
                    if (days == 2) {
                        btnMonday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                        btnMonday?.setTextColor(resources.getColor(R.color.white))
                    }
                    if (days == 3) {
                        btnTuesday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                        btnTuesday?.setTextColor(resources.getColor(R.color.white))
                    }
                    if (days == 4) {
                        btnWednesday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                        btnWednesday?.setTextColor(resources.getColor(R.color.white))
                    }
                    if (days == 5) {
                        btnThursday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                        btnThursday?.setTextColor(resources.getColor(R.color.white))
                    }
                    if (days == 6) {
                        btnFriday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                        btnFriday?.setTextColor(resources.getColor(R.color.white))
                    }
                    if (days == 7) {
                        btnSaturday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                        btnSaturday?.setTextColor(resources.getColor(R.color.white))
                    }
                }

            }

        } catch (e: Exception) {
        }


        // Both rows record which time is being edited before they open the popup, because the
        // popup's choices and onActivityResult read isStartTime.
        llStarttime?.setOnClickListener {
            isStartTime = true
            showCustomDialog(
                resources.getString(R.string.schedule_to_start_at),
                typeFor = "start"
            )
        }
        llEndtime?.setOnClickListener {
            isStartTime = false
            showCustomDialog(
                resources.getString(R.string.schedule_to_end_at),
                typeFor = "finish"
            )
        }
        // Save needs a non-null schedule and has no connectivity check. backFlag becomes true
        // after the call whether or not saveSchedule accepted the request.
        btnSave?.setOnClickListener {
            Log.d("CreateorUpdateSchedule", "initUI: btnSave?.setOnClickListener")
            saveSchedule(aylaSchedule!!)
            backFlag = true
            Log.e("CreateorUpdateSchedule","scheduleing is :$scheduleName")
            Log.e("CreateorUpdateSchedule","scheduleing is :$startEachTime")
            Log.e("CreateorUpdateSchedule","scheduleing is :$endEachTime")
            Log.e("scheduleing ","is ${DeviceControlActivity.aylaDevice?.productName}")
        }

        btnAddSchedule?.setOnClickListener {
            Log.d("CreateorUpdateSchedule", "initUI: btnAddSchedule?.setOnClickListener")
            // Adding stops with an error popup when CommonFunc reports no working connection.
            if (CommonFunc.isInternetWorking(this) == false) {
                CommonFunc.errorpopup(
                    this, "", resources.getString(
                        R.string.Internet_issue_msg
                    )
                )
                return@setOnClickListener
            }

            // Add passes the same schedule object that save would; the two paths differ only in
            // the connectivity check and in which button is visible.
            saveSchedule(aylaSchedule!!)
            backFlag = true
        }

        // Delete asks for confirmation first; the request starts only from that popup.
        btnDelete?.setOnClickListener {
            showdeleteschedDialog()
        }

        // Tapping the background hides the soft keyboard, and returning true consumes the touch.
        constraintlayoutparent?.setOnTouchListener { v, e ->
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            try {
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            true
        }

        // fetchActions is called after the picker is set, so its callback can override that
        // position. clickListener also runs createBtnDisable, so the add button starts disabled
        // when no day is selected or no start is shown.
        fetchActions()
        clickListener()
        showStartEndTitle()
    }

    /**
     * Hides a time text that is empty and gives its title the regular font; a non-empty time gets
     * a semibold title. It never makes a hidden text visible again, so callers set VISIBLE first,
     * as onActivityResult does.
     */
    fun showStartEndTitle() {
        if (txtStarttime?.text == "") {
            txtStarttime?.visibility = View.GONE
            val font = ResourcesCompat.getFont(applicationContext, R.font.open_sans)
            tvStartTitle?.typeface = font
        } else {
            val font =
                ResourcesCompat.getFont(applicationContext, R.font.open_sans_semibold)
            tvStartTitle?.typeface = font
        }
        if (txtEndtime?.text == "") {
            txtEndtime?.visibility = View.GONE
            val font = ResourcesCompat.getFont(applicationContext, R.font.open_sans)
            tvEndTitle?.typeface = font
        } else {
            val font =
                ResourcesCompat.getFont(applicationContext, R.font.open_sans_semibold)
            tvEndTitle?.typeface = font
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on RESULT_OK from the offsets screen. A cancelled screen leaves both times and
        // backFlag as they were.
        if (requestCode == SCHEDULE_OFSET_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra becomes the text "null", because toString on a null String?
                // yields "null".
                val returnType = data?.getStringExtra("type").toString()
                val returnOffset = data?.getStringExtra("offset").toString()
                Log.d("CreateorUpdateSchedule", "onActivityResult: returnType : $returnType  ~~returnOffset  : $returnOffset")
                backFlag = false
                // A "time" result is a 24-hour clock string shown through
                // convert24HourTimeTo12Hour. Any other type is a sunrise or sunset offset shown
                // through CommonFunc.offsetTimeFormat.
                if (returnType == "time") {
                    if (isStartTime == true) {
                        txtStarttime?.visibility = View.VISIBLE

                        // Below API 23 the text is only made visible; the working time and its
                        // label keep their previous values.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            startEachTime = returnOffset
                            txtStarttime?.text = convert24HourTimeTo12Hour(returnOffset)
                        }
                    } else {
                        txtEndtime?.visibility = View.VISIBLE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        endEachTime = returnOffset
                        txtEndtime?.text = convert24HourTimeTo12Hour(returnOffset)
                        }
                    }
                } else {
                    // Offset results store the returned string as it came and display it by the
                    // same rule as initUI: lowercased when the returned string contains a space.
                    if (isStartTime == true) {
                        txtStarttime?.visibility = View.VISIBLE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            startEachTime = returnOffset
                            if (txtStarttime != null) {
                                txtStarttime?.setText(
                                    if (returnOffset.trim().contains(" ")) CommonFunc.offsetTimeFormat(
                                        applicationContext,
                                        startEachTime
                                    ).trim().lowercase(Locale.getDefault()) else CommonFunc.offsetTimeFormat(
                                        applicationContext,
                                        startEachTime
                                    ).trim()
                                )
                            }
                        }
                    } else {
                        txtEndtime?.visibility = View.VISIBLE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            endEachTime = returnOffset
                            if (txtEndtime != null) {
                                txtEndtime?.setText(
                                    if (returnOffset.trim().contains(" ")) CommonFunc.offsetTimeFormat(
                                        applicationContext,
                                        endEachTime
                                    ).trim().lowercase(Locale.getDefault()) else CommonFunc.offsetTimeFormat(
                                        applicationContext,
                                        endEachTime
                                    ).trim()
                                )
                            }
                        }
                    }
                }
                // Checked again because a start time may now be visible, which can enable the add
                // button.
                createBtnDisable()
                showStartEndTitle()

            }
        }
    }

    /**
     * title is the dialog title. typeFor ("start" or "finish") is passed through to the offsets
     * screen unchanged.
     */
    private fun showCustomDialog(title: String, typeFor: String) {
        // Inflated on each call, so every popup binds its listeners to the typeFor it was given.
        val alertLayout = LayoutInflater.from(this).inflate(R.layout.layout_screen_schedule_popup, null, false)
        val picker = alertLayout.findViewById<TimePicker>(R.id.time_picker)

        val tvtitle = alertLayout.findViewById<TextView>(R.id.tv_title)
        val btnCancel = alertLayout.findViewById<Button>(R.id.btnCancel)
        val llSunset = alertLayout.findViewById<ConstraintLayout>(R.id.cl_sunset)
        val llSunrise = alertLayout.findViewById<ConstraintLayout>(R.id.cl_sunrise)
        val llTime = alertLayout.findViewById<ConstraintLayout>(R.id.cl_time)
        val cvTime = alertLayout.findViewById<CardView>(R.id.cv_time)

        // Any stored value other than "12h" gives the 24-hour picker view.
        if (time_format == "12h") picker.setIs24HourView(false) else picker.setIs24HourView(
            true
        )

        val alert = AlertDialog.Builder(this).setView(alertLayout)
        val alertDialog = alert.create()


        // Each of the three choices opens OffsetsScheduleActivity with type "time", "Sunrise" or
        // "Sunset", along with typeFor and the working and as-loaded strings of the time being
        // edited. It then dismisses the popup, and the result returns to onActivityResult.
        llTime.setOnClickListener {
                Log.d("CreateorUpdateSchedule", "initUI: startEachTime : $startEachTime")
                val intent = Intent(this@CreateorUpdateSchedule, OffsetsScheduleActivity::class.java)
                intent.putExtra("type", "time")
                intent.putExtra("type_for", typeFor)
                // For a start whose text is blank, both offset extras are sent empty, so the next
                // screen gets no preset value. An end time is always sent as held.
                if (isStartTime == true) {
                    if (txtStarttime?.text == "") {
                        intent.putExtra("offsetTemp", "")
                        intent.putExtra("offset", "")
                    } else {
                        intent.putExtra("offsetTemp", startEachTimeTemp)
                        intent.putExtra("offset", startEachTime)
                    }
                }
                else {
                    intent.putExtra("offset", endEachTime)
                    intent.putExtra("offsetTemp", endEachTimeTemp)
                }
                startActivityForResult(intent, SCHEDULE_OFSET_ACTIVITY_REQUEST_CODE)
                alertDialog.dismiss()
        }
        llSunrise.setOnClickListener {
                Log.d("CreateorUpdateSchedule", "initUI: startEachTime : $startEachTime")
                val intent = Intent(this@CreateorUpdateSchedule, OffsetsScheduleActivity::class.java)
                intent.putExtra("type", "Sunrise")
                intent.putExtra("type_for", typeFor)
                if (isStartTime == true) {
                    intent.putExtra("offset", startEachTime)
                    intent.putExtra("offsetTemp", startEachTimeTemp)
                }
                else {
                    intent.putExtra("offset", endEachTime)
                    intent.putExtra("offsetTemp", endEachTimeTemp)
                }
                startActivityForResult(intent, SCHEDULE_OFSET_ACTIVITY_REQUEST_CODE)
                alertDialog.dismiss()
        }
        llSunset.setOnClickListener {
                Log.d("CreateorUpdateSchedule", "initUI: endEachTime : $endEachTime")
                val intent =
                    Intent(this@CreateorUpdateSchedule, OffsetsScheduleActivity::class.java)
                intent.putExtra("type", "Sunset")
                intent.putExtra("type_for", typeFor)
                if (isStartTime == true) {
                    intent.putExtra("offset", startEachTime)
                    intent.putExtra("offsetTemp", startEachTimeTemp)
                }
                else {
                    intent.putExtra("offset", endEachTime)
                    intent.putExtra("offsetTemp", endEachTimeTemp)
                }
                startActivityForResult(intent, SCHEDULE_OFSET_ACTIVITY_REQUEST_CODE)
                alertDialog.dismiss()
        }
        tvtitle.text = title
        alertDialog.show()
        btnCancel?.setOnClickListener { alertDialog.dismiss() }
    }

    /**
     * Formats "HH:mm:ss" text for display. Unless time_format is "24h", it gives "h:mm a"
     * uppercased, e.g. "13:05:00" becomes "1:05 PM" and "00:00:00" becomes "12:00 AM", with the
     * marker from the default locale. With "24h" it gives "H:mm", e.g. "13:05". Text that does not
     * parse is returned with its leading zeros stripped, e.g. "07:30" becomes "7:30".
     */
    private fun convert24HourTimeTo12Hour(timeStr: String): String? {
        Log.d("CreateorUpdateSchedule", "convert24HourTimeTo12Hour: $timeStr")

        // Read again on each call, so the display follows the current preference.
        val timeFormat = CommonFunc.getstringvaluefromkey(this, "time_format").toString() == "24h"
        try {
            if (!timeFormat) {
                val _24HourSDF = SimpleDateFormat("HH:mm:ss")
                val _12HourSDF = SimpleDateFormat("h:mm a")
                val _24HourDt = _24HourSDF.parse(timeStr)
                return _12HourSDF.format(_24HourDt).toString().uppercase()
            } else {
                val _24HourSDF = SimpleDateFormat("HH:mm:ss")
                val _12HourSDF = SimpleDateFormat("H:mm")
                val _24HourDt = _24HourSDF.parse(timeStr)
                return _12HourSDF.format(_24HourDt).toString().uppercase()
            }
        } catch (e: Exception) {
           return timeStr.trimStart { it == '0' }
        }
    }

    /**
     * Needs at least one selected day; otherwise it shows the select-days error and sends nothing.
     * The name is read from the edit box and trimmed at save time. The view model gets the working
     * time strings, not the as-loaded copies.
     */
    private fun saveSchedule(aylaSchedules: AylaSchedule) {
        Log.d("CreateorUpdateSchedule", "SaveSchedule Days" + daysList?.size.toString())
        Log.d("CreateorUpdateSchedule", "saveSchedule: startEachTime ~ : " + startEachTime + "  endEachTime ~ : " + endEachTime + " levelBrightness : " + levelBrightness)
        if (daysList!!.size > 0) {
            dialog.show(this)
            scheduleName = editSchedulename?.text.toString().trim()
            // ViewModelProviders.of(this).get returns the instance already held for this activity
            // on later calls.
            createScheduleViewModel = ViewModelProviders.of(this).get(CreateScheduleViewModel::class.java)
            createScheduleViewModel.init(this, scheduleName!!, startEachTime, endEachTime, DeviceControlActivity.aylaDevice!!, aylaSchedules, daysList!!,stateonoff, levelBrightness)
            // The observer dismisses the progress indicator and passes the string emitted by
            // scheduleTask to saveschedulepopup.
            createScheduleViewModel.scheduleTask?.observe(
                this,
                Observer<String> { s ->
                    dialog.dismiss()
                    saveschedulepopup(
                        this,
                        resources.getString(R.string.Tabbar_Schedule),
                        s
                    )
                })
        } else {
            CommonFunc.errorpopup(
                this, resources.getString(
                    R.string.Tabbar_Schedule
                ), resources.getString(R.string.txt_select_days)
            )
        }
    }

    /**
     * Closes at once when backFlag is true; otherwise it asks the user to confirm before closing.
     */
    fun onBack(v: View) {
        if (backFlag)
            finish()
        else
            showCustomDialog()
    }

    /**
     * Confirmation for leaving with unsaved edits: Yes finishes the activity, and Cancel only
     * closes the popup.
     */
    private fun showCustomDialog() {
        val alertLayout = LayoutInflater.from(this).inflate(R.layout.layout_screen_common_popup, null, false)
        val txtJoin = alertLayout.findViewById<TextView>(R.id.txtOK)
        val txtCancel = alertLayout.findViewById<TextView>(R.id.txtCancel)
        val tvEmailALert = alertLayout.findViewById<TextView>(R.id.textView23)
        val textView21 = alertLayout.findViewById<TextView>(R.id.textView21)
        tvEmailALert.setText(resources.getString(R.string.you_have_not_saved_your_changes))
        textView21.setText(resources.getString(R.string.Alert_areYouSure))
        val alert = AlertDialog.Builder(this).setView(alertLayout)
        val alertDialog = alert.create()
        alertDialog.show()
        txtJoin.text = resources.getString(R.string.Alert_Yes)
        txtJoin.setOnClickListener {
            alertDialog.dismiss()
            finish()
        }
        txtCancel.setOnClickListener { alertDialog.dismiss() }
    }

    override fun onResume() {
        Log.d("CreateorUpdateSchedule", "onResume: call")
        super.onResume()

    }

    /**
     * Replaces the result "SUCCESS" with the localized success message. Pressing OK closes this
     * screen only for that message, so any other text, such as an error, keeps the user here to
     * retry. setCancelable(false) blocks back and outside taps, so OK is the only way out.
     */
    fun saveschedulepopup(activity: Context?, title: String?, message: String?) {
        var msg: String? = ""
        msg = message
        if (message == "SUCCESS") {
            msg = activity?.getString(R.string.Schedule_has_been_successfully_updated)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Compares against the localized string, not "SUCCESS", because msg has
                    // already been replaced.
                    if (msg == activity?.getString(R.string.Schedule_has_been_successfully_updated)) {
                        finish()
                    }
                }
            }).create()

        // The button colour is set in the show listener because getButton returns the button only
        // once the dialog is shown.
        dialog.setOnShowListener(DialogInterface.OnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(
                    applicationContext, R.color.black_color
                )
            )
        })
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Enables the add button only when daysList is not empty and the start text is visible;
     * otherwise it dims the button to 0.6 alpha and disables it. The save button is not gated
     * here.
     */
    private fun createBtnDisable() {
        Log.d("CreateorUpdateSchedule", "createBtnDisable: ${daysList?.size}")
        if (daysList!!.size > 0) {
            if ((txtStarttime != null && txtStarttime?.visibility == View.VISIBLE)) {
                btnAddSchedule?.alpha = 1f
                btnAddSchedule?.isEnabled = true
                btnAddSchedule?.isClickable = true
            } else {
                btnAddSchedule?.alpha = 0.6f
                btnAddSchedule?.isEnabled = false
                btnAddSchedule?.isClickable = false
            }
        } else {
            btnAddSchedule?.alpha = 0.6f
            btnAddSchedule?.isEnabled = false
            btnAddSchedule?.isClickable = false
        }
    }

    /**
     * Runs the add-button check for the loaded state, then sets up the seven day toggles. Each
     * toggle marks the screen as edited, removes or appends its day number, swaps the button
     * between grey with black text and circle with white text, and checks the add button again.
     */
    private fun clickListener() {
        createBtnDisable()

        // Sunday is day 1. Example: with daysList [2, 1, 5], tapping Sunday finds 1 at position 1
        // and removes it, leaving [2, 5] and a grey button. Tapping again appends 1, giving [2, 5,
        // 1].
        btnSunday?.setOnClickListener {
            backFlag = false
            val drawable = btnSunday?.background!!
            if (drawable is ColorDrawable) {
                drawable.color
            }
            Log.e("daylistis ", "is ${daysList.toString()}")

            if (daysList!!.contains(1)) {
                for (i in 0 until daysList!!.size) {
                    val day = daysList!![i]
                    if (day == 1) {
                        index = i
                    }
                }
                // removeAt takes a position, not a value, so the loop above first finds where the
                // day sits.
                daysList!!.removeAt(index)
                btnSunday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button_grey)
                btnSunday?.setTextColor(resources.getColor(R.color.black))
                Log.e("daysListArray ", daysList.toString())
            } else {
                daysList!!.add(1)
                btnSunday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                btnSunday?.setTextColor(resources.getColor(R.color.white))
                Log.e("daysListArray ", daysList.toString())
            }
            createBtnDisable()
        }
        // Monday is 2, and the next buttons count up to Saturday as 7; each one repeats the Sunday
        // logic with its own number.
        btnMonday?.setOnClickListener {
            backFlag = false
            val drawable = btnMonday?.background!!
            if (drawable is ColorDrawable) {
                drawable.color
            }
            if (daysList!!.contains(2)) {
                for (i in 0 until daysList!!.size) {
                    val day = daysList!![i]
                    if (day == 2) {
                        index = i
                    }
                }
                daysList!!.removeAt(index)
                btnMonday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button_grey)
                btnMonday?.setTextColor(resources.getColor(R.color.black))
                Log.e("daysListArray ", daysList.toString())
            } else {
                daysList!!.add(2)
                btnMonday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                btnMonday?.setTextColor(resources.getColor(R.color.white))
                Log.e("daysListArray ", daysList.toString())
            }
            createBtnDisable()
        }

        // Tuesday is day 3.
        btnTuesday?.setOnClickListener {
            backFlag = false
            val drawable = btnTuesday?.background!!
            if (drawable is ColorDrawable) {
                drawable.color
            }
            if (daysList!!.contains(3)) {
                for (i in 0 until daysList!!.size) {
                    val day = daysList!![i]
                    if (day == 3) {
                        index = i
                    }
                }
                daysList!!.removeAt(index)
                btnTuesday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button_grey)
                btnTuesday?.setTextColor(resources.getColor(R.color.black))
                Log.e("daysListArray ", daysList.toString())
            } else {
                daysList!!.add(3)
                btnTuesday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                btnTuesday?.setTextColor(resources.getColor(R.color.white))
                Log.e("daysListArray ", daysList.toString())
            }
            createBtnDisable()
        }
        // Wednesday is day 4.
        btnWednesday?.setOnClickListener {
            backFlag = false
            val drawable = btnWednesday?.background!!
            if (drawable is ColorDrawable) {
                drawable.color
            }

            if (daysList!!.contains(4)) {
                for (i in 0 until daysList!!.size) {
                    val day = daysList!![i]
                    if (day == 4) {
                        index = i
                    }
                }
                daysList!!.removeAt(index)
                btnWednesday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button_grey)
                btnWednesday?.setTextColor(resources.getColor(R.color.black))
                Log.e("daysListArray ", daysList.toString())
            } else {
                daysList!!.add(4)
                btnWednesday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                btnWednesday?.setTextColor(resources.getColor(R.color.white))
                Log.e("daysListArray ", daysList.toString())
            }
            createBtnDisable()
        }
        // Thursday is day 5.
        btnThursday?.setOnClickListener {
            backFlag = false
            val drawable = btnThursday?.background!!
            if (drawable is ColorDrawable) {
                drawable.color
            }
            if (daysList!!.contains(5)) {
                for (i in 0 until daysList!!.size) {
                    val day = daysList!![i]
                    if (day == 5) {
                        index = i
                    }
                }
                daysList!!.removeAt(index)
                btnThursday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button_grey)
                btnThursday?.setTextColor(resources.getColor(R.color.black))
                Log.e("daysListArray ", daysList.toString())
            } else {
                daysList!!.add(5)
                btnThursday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                btnThursday?.setTextColor(resources.getColor(R.color.white))
                Log.e("daysListArray ", daysList.toString())
            }
            createBtnDisable()
        }
        // Friday is day 6.
        btnFriday?.setOnClickListener {
            backFlag = false
            val drawable = btnFriday?.background!!
            if (drawable is ColorDrawable) {
                drawable.color
            }
            if (daysList!!.contains(6)) {
                for (i in 0 until daysList!!.size) {
                    val day = daysList!![i]
                    if (day == 6) {
                        index = i
                    }
                }
                daysList!!.removeAt(index)
                btnFriday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button_grey)
                btnFriday?.setTextColor(resources.getColor(R.color.black))
                Log.e("daysListArray ", daysList.toString())
            } else {
                daysList!!.add(6)
                btnFriday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                btnFriday?.setTextColor(resources.getColor(R.color.white))
                Log.e("daysListArray ", daysList.toString())
            }
            createBtnDisable()
        }

        // Saturday is day 7, the highest day number the buttons use.
        btnSaturday?.setOnClickListener {
            backFlag = false
            val drawable = btnSaturday?.background!!
            if (drawable is ColorDrawable) {
                drawable.color
            }
            if (daysList!!.contains(7)) {
                for (i in 0 until daysList!!.size) {
                    val day = daysList!![i]
                    if (day == 7) {
                        index = i
                    }
                }
                daysList!!.removeAt(index)
                btnSaturday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button_grey)
                btnSaturday?.setTextColor(resources.getColor(R.color.black))
                Log.e("daysListArray ", daysList.toString())
            } else {
                daysList!!.add(7)
                btnSaturday?.background = ContextCompat.getDrawable(this, R.drawable.circle_button)
                btnSaturday?.setTextColor(resources.getColor(R.color.white))
                Log.e("daysListArray ", daysList.toString())
            }
            createBtnDisable()
        }

    }

    /**
     * Asks before deleting. The message template's [SCHEDULE_NAME] placeholder is replaced with
     * scheduleName, which holds the loaded name or the last name sent by a save; the !! throws if
     * it is null.
     */
    private fun showdeleteschedDialog() {
        val alertLayout =
            LayoutInflater.from(this).inflate(R.layout.layout_screen_deleteschedule_popup, null, false)
        val txtJoin = alertLayout.findViewById<TextView>(R.id.txtJoin)
        val txtCancel = alertLayout.findViewById<TextView>(R.id.txtCancel)
        val tv_message = alertLayout.findViewById<TextView>(R.id.tv_message)
        tv_message.text =
            (resources.getString(R.string.schedule_delete_message) + " ").replace("[SCHEDULE_NAME]", scheduleName!!, false)
        val alert = AlertDialog.Builder(this).setView(alertLayout)
        val alertDialog = alert.create()
        alertDialog.show()
        txtJoin.setOnClickListener {
            // The progress dialog is shown before the request and dismissed in the success or
            // error listeners.
            dialog.show(this)
            // The confirmation popup closes before the delete request starts.
            alertDialog.dismiss()
            deleteSchedule()
        }
        txtCancel.setOnClickListener { alertDialog.dismiss() }
    }

    /**
     * This removes the schedule's actions through the Ayla SDK; on success the schedule is reset
     * to its defaults and disabled, which frees its slot, then the screen closes.
     */
    fun deleteSchedule() {
        aylaSchedule?.deleteAllActions(
            ResetAndDisableScheduleListener(this),
            DeleteActionsErrorListener(this)
        )

    }

    /**
     * Reads the schedule's actions and adjusts the screen. The first "Switch" action sets
     * stateonoff and the picker: value "1" gives ON at index 1, and any other value gives OFF at
     * index 0. A midnight end is kept only under the rule below. A "Level" action then sets
     * levelBrightness and moves the picker to the matching percentage. An error or exception
     * leaves the values set by initUI.
     */
    private fun fetchActions() {
        Log.e("fetchActions ", "aylaSchedule ${aylaSchedule?.displayName}")
        try {
            aylaSchedule?.fetchActions(
                object : Response.Listener<Array<AylaScheduleAction>> {
                    override fun onResponse(actions: Array<AylaScheduleAction>) {
                        if (actions.isNotEmpty()) {
                            for (action in actions) {
                                if (action.name == "Switch") {
                                    if (action.value == "1") {
                                        stateonoff = "ON"
                                        picker_on_off?.value=1
                                    } else {
                                        stateonoff = "OFF"
                                        picker_on_off?.value=0
                                    }
                                    Log.d("CreateorUpdateSchedule", "fetchActions: stateonoff :" + stateonoff)
                                    Log.d("CreateorUpdateSchedule", "fetchActions: end : " + action.value + "   ~~  " + action.isActive)

                                    break
                                }
                            }
                            // Applies only when the stored end is exactly "00:00:00", which initUI
                            // left blank.
                            if (aylaSchedule?.endTimeEachDay == "00:00:00") {
                                // the end time is shown only when every action is active
                                var allActionsActive = false
                                // Trace: when every action is active, each pass sets the flag
                                // true. The first inactive action sets it false and stops the
                                // loop. Since actions is not empty here, the starting false is
                                // always overwritten.
                                for (action in actions) {
                                    allActionsActive = action.isActive
                                    if (action.isActive==false){
                                        allActionsActive=false
                                        break
                                    }
                                }
                                if (allActionsActive == true) {
                                    // The stored midnight string becomes the working end and is
                                    // made visible, e.g. as "12:00 AM" in 12-hour mode.
                                    endEachTime = aylaSchedule?.endTimeEachDay!!
                                    if (txtEndtime != null) {
                                        txtEndtime?.text =
                                            convert24HourTimeTo12Hour(endEachTime);
                                    }
                                    txtEndtime?.visibility = (View.VISIBLE)

                                } else {
                                    // Otherwise midnight counts as no end, so a later save sends
                                    // the empty string.
                                    endEachTime = ""
                                }

                            }

                            // Runs after the Switch loop, so a Level value overrides the picker
                            // position chosen there. Example: value "40" matches "40%" at index 37
                            // and sets levelBrightness to "40". On the two-entry list nothing
                            // matches, and only levelBrightness changes.
                            for (action in actions) {
                                if (action.name == "Level") {

                                    levelBrightness = action.value
                                    for ((entryIndex, entry) in pickeronoff!!.withIndex()) {
                                        if (entry == action.value + "%") {
                                            picker_on_off?.value=entryIndex
                                            Log.d("CreateorUpdateSchedule", "fetchActions: action  index : $entryIndex")
                                        }
                                    }
                                    break
                                }
                            }

                        }
                    }
                },
                ErrorListener { }
            )

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("fetchActions ", "Exception $e")
        }
    }


    /**
     * Returns Sunrise or Sunset strings as they are. Any other input needs at least three
     * colon-separated integer fields, e.g. "18:30:00"; fewer fields or non-numeric parts throw,
     * and null input throws at the first line.
     */
    fun convertUTCtoLocal(time: String?): String {
        time!!
        if (time.contains(sunrise) || time.contains(sunset))
            return time

       val timearray=time.split(":".toRegex()).dropLastWhile { it.isEmpty() }

        Log.d("CreateorUpdateSchedule", "convertUTCtoLocal: time :$time")
        val tempCalendar = Calendar.getInstance()
        tempCalendar[Calendar.HOUR_OF_DAY] = Integer.parseInt(timearray[0])
        tempCalendar[Calendar.MINUTE] = Integer.parseInt(timearray[1])
        tempCalendar[Calendar.SECOND] =  Integer.parseInt(timearray[2])
        val dutc = tempCalendar.time
        val cal = Calendar.getInstance()
        val tz = cal.timeZone
        /* date calculation */
        val sdfutc = Date(dutc.getTime() + TimeZone.getTimeZone(tz.getID()).getOffset(dutc.time))

        return time
    }



    /**
     * Pads a single digit with a leading zero: 7 becomes "07", while 12 stays "12".
     */
    fun convert2Digits(input: Int): String {
        return if (input >= 10) input.toString() else "0$input"
    }

}
