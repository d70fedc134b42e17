/*
 * Runs the control screen for one device: tapping the icon toggles its Switch property, a seek bar
 * sets its Level on models that pass the dimmer check, and two text fields show the current power
 * and an energy total built from past Power datapoints. The device, room name and several flags
 * live in companion-object fields that other screens set, while the Intent supplies only iconName,
 * device and oemModel. onCreate wires views and listeners, registers a broadcast receiver and
 * starts the energy walk; onResume then re-reads Level, looks up the room and refreshes switch
 * styling, dimmer layout and icon. Writes go through DeviceControlViewModel.init with different
 * arguments for a toggle, a level change and a room lookup, and getRoomTask's LiveData is observed
 * for the outcome. When a "ON_DEVICE_STATE_CHANGE" broadcast carries VALUE equal to this screen's
 * name, the receiver redraws the same state.
 */
package com.welvibex.wiser.ui.devicemanagement.devicecontrol

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaProperty
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicedetails.DeviceDetailsActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.ui.schedule.manageschedule.ManageScheduleActivity
import com.welvibex.wiser.util.CommonFunc

import eightbitlab.com.blurview.BlurView

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

private const val TAG = "DeviceControlActivity"

class DeviceControlActivity : AppCompatActivity() {
    private var txtTurnOnOff: TextView? = null
    private var imgTouchOnOff: ImageView? = null
    private var seekBar: SeekBar? = null
    private var txtTabOnOff: TextView? = null
    private var txtCurrentPower: TextView? = null
    private var txtPower: TextView? = null
    private var ll_power_btn: CardView? = null
    /**
     * Refreshed from the device's PROP_POWER property each time updateconsumptionProperty runs.
     */
    private var powerproperty: AylaProperty<*>? = null
    private var txtTitle: TextView? = null
    private var txtDevicesettings: TextView? = null
    private var txtmanageSchedule: TextView? = null
    /**
     * Last Level read as an Int; onResume and the receiver set it, and updateDeviceDetails shows
     * it as "N%" without reading it again.
     */
    private var levelVal: Int? = 0
    /**
     * 1 means on; any other value counts as off. This includes the 0 set when the cast fails, so
     * styling and icon tint then show off.
     */
    private var switchVal: Int? = 0
    /**
     * Assigned at the start of click_fun, onStopTrackingTouch and fetchAllrooms, and onResume
     * calls fetchAllrooms. Every shown read comes after one of these assignments, so the lateinit
     * access never runs uninitialised.
     */
    internal lateinit var deviceControlViewModel: DeviceControlViewModel

    /**
     * Shown in onCreate and before each view-model request, and dismissed by the matching observer
     * or catch block.
     */
    var dialog: ProgressDialogAyla = ProgressDialogAyla()
    /**
     * Captured when the activity object is built; the energy walk started in onCreate ends at this
     * moment.
     */
    var currentTime = Calendar.getInstance().time
    private var levelProperty: AylaProperty<*>? = null
    private var switchProperty: AylaProperty<*>? = null
    /**
     * count and totalValueSum keep growing across every recursive energyAPI call, and the shown
     * code never sets them back to zero.
     */
    var count: Int = 0
    var totalValueSum: Long = 0
    /**
     * onCreate passes totalHour * 3 = 72 windows of 20 minutes each, which covers 24 hours.
     */
    var totalHour:Int = 24

    /**
     * Static fields shared by all instances and set from outside before launch. If aylaDevice is
     * null, most of the screen's safe calls do nothing.
     */
    companion object {
        const val PROP_LEVEL = "Level"
        const val RAMP_UP = "RampUp"
        const val RAMP_DOWN = "RampDown"
        var aylaDevice: AylaDevice? = null
        /**
         * The settings tap treats "", the literal "null" and null alike as missing; fetchAllrooms'
         * observer fills it in.
         */
        var roomName: String? = ""
        /**
         * updateDeviceDetails sets this for each model. When it is true, the on/off branches leave
         * txtTurnOnOff alone so it keeps the level percent.
         */
        var isfromDimmer:Boolean? = true
        var PROP_SWITCH = "Switch"
        var PROP_POWER = "Power"
        var CLINT_TIMER = "ClientTimer"
        var isIconUpdate :Boolean? = false
    }

    private var oemModel: String? = null
    private var iconName: String? = null
    private var device: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        HomeScreenActivity.currentActivityName = "DeviceControlActivity"
        setContentView(R.layout.layout_screen_device_control)
        // Any of these extras may be null. An empty or null iconName means the icon comes from the
        // fetched DeviceIcon datum instead.
        this.iconName = this.intent.getStringExtra("iconName")
        this.device = this.intent.getStringExtra("device")
        this.oemModel = this.intent.getStringExtra("oemModel")

        txtTurnOnOff = findViewById(R.id.txtTurnOnOff)
        imgTouchOnOff = findViewById(R.id.imgTouchOnOff)
        seekBar = findViewById(R.id.seekBar)
        txtTabOnOff = findViewById(R.id.txtTabOnOff)
        txtCurrentPower = findViewById(R.id.txtCurrentPower)
        txtPower = findViewById(R.id.txtPower)
        txtTitle = findViewById(R.id.txtTitle)
        txtDevicesettings = findViewById(R.id.txtDevicesettings)
        txtmanageSchedule = findViewById(R.id.txtmanageSchedule)
        ll_power_btn = findViewById(R.id.ll_power_btn)
        // onCreate does not close this dialog; onResume, which runs next, calls fetchAllrooms, and
        // that dismisses it right away.
        dialog.show(this)
        val blurView = findViewById<BlurView>(R.id.blurView)
        blurView?.visibility = View.VISIBLE

        Log.e("DeviceControlActivity ", "iconName $iconName")
        // If applying the named icon fails, the layout's image stays until updateDeviceIcon runs
        // from onResume.
        if (iconName != null && iconName != "") {
            try {
                CommonFunc.updateDeviceIcon(iconName, imgTouchOnOff!!)
            } catch (e: Exception) {
            }
        }

        txtDevicesettings?.setOnClickListener {
            Log.d("DeviceControlActivity", "onCreate: roomName : $roomName")
            if (roomName == "" || roomName == "null" || roomName == null) {
                // This only fills roomName; the user has to tap again to open
                // DeviceDetailsActivity.
                fetchAllrooms()
            } else {
                val intent = Intent(this, DeviceDetailsActivity::class.java)
                startActivity(intent)
            }
        }
        txtmanageSchedule?.setOnClickListener {
            val intent = Intent(this, ManageScheduleActivity::class.java)
            intent.putExtra("DeviceName", aylaDevice?.deviceName)
            startActivity(intent)
        }

        imgTouchOnOff?.setOnClickListener {
            click_fun()
        }

        onSeekBarListener()
        // The matching unregisterReceiver call is in onBack.
        registerReceiver(uiUpdated, IntentFilter("ON_DEVICE_STATE_CHANGE"))
        // With 72 windows, the walk reads back 24 hours from currentTime.
        energyAPI(currentTime,(totalHour * 3))
        updateconsumptionProperty()
    }

    /**
     * Asks the view model to write the Switch property and restyles the screen from the string the
     * LiveData posts. "1" gives the on styling and any other string gives the off styling.
     */
    private fun click_fun() {
        dialog.show(this)
        try {
            deviceControlViewModel =
                ViewModelProviders.of(this).get(DeviceControlViewModel::class.java)
            // switchProperty is set by updateProperty, which runs from onResume. If it is still
            // null here, the !! throws and the catch hides the dialog again.
            deviceControlViewModel.init(this, switchProperty!!, aylaDevice)
            deviceControlViewModel.getRoomTask()?.observe(this,
                Observer<String> { it ->
                    dialog.dismiss()
                    // equals on the posted String; a null post falls to the off branch.
                    val isEquals = (it.equals("1"))
                    if (isEquals) {
                        // Dimmer devices keep their "N%" text, so only the other models get the
                        // turn_on label.
                        if (isfromDimmer == false) {
                            txtTurnOnOff?.text = resources.getString(R.string.turn_on)
                        }
                        txtTabOnOff?.text = resources.getString(R.string.tab_turn_off)
                        txtTurnOnOff?.setTextColor(resources.getColor(R.color.white))
                        seekBar?.thumb?.setTint(resources.getColor(R.color.white))

                        ll_power_btn?.setCardBackgroundColor(
                            ContextCompat.getColor(
                                this, R.color.white
                            )
                        )
                        // updateDeviceIcon tints from switchVal, which this observer does not
                        // change; only updateProperty updates it.
                        if (iconName == null || iconName == "") {
                            updateDeviceIcon()
                        } else {
                            imgTouchOnOff?.setColorFilter(
                                ContextCompat.getColor(
                                    this, R.color.lifegreen
                                ), PorterDuff.Mode.SRC_IN
                            )
                        }
                    } else {
                        if (isfromDimmer == false) {
                            txtTurnOnOff?.text = resources.getString(R.string.turn_off)
                        }
                        txtTabOnOff?.text = resources.getString(R.string.tab_turn_on)
                        txtTurnOnOff?.setTextColor(resources.getColor(R.color.grey_background))
                        seekBar?.thumb?.setTint(resources.getColor(R.color.grey_background))

                        ll_power_btn?.setCardBackgroundColor(
                            ContextCompat.getColor(
                                this, R.color.white
                            )
                        )
                        if (iconName == null || iconName == "") {
                            updateDeviceIcon()
                        } else {
                            imgTouchOnOff?.setColorFilter(
                                ContextCompat.getColor(
                                    this, R.color.black
                                ), PorterDuff.Mode.SRC_IN
                            )
                        }
                    }
                    // The timeout string is not "1", so the off styling above is already applied
                    // when this toast appears.
                    if (it.equals("timeoutorinternetnotavail")) {
                        Toast.makeText(
                            this,
                            this.resources.getString(R.string.Internet_or_operation),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        } catch (e: Exception) {
            dialog.dismiss()
        }

    }


    /**
     * Draws the view onto a fixed 500x500 ARGB bitmap. Without a background the whole bitmap is
     * filled white first. With one, the drawable paints only its own bounds, and anything past 500
     * px is clipped.
     */
    fun getBitMapFromView(view: View): Bitmap {
        val returnedBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        if (bgDrawable != null) bgDrawable.draw(canvas)
        else canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return returnedBitmap
    }


    /**
     * A VALUE extra that is missing becomes the string "null" through toString, so such broadcasts
     * are ignored.
     */
    private val uiUpdated = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("DeviceControlActivity", "onReceive: ")
            if (intent.getStringExtra("VALUE").toString().equals("DeviceControlActivity")) {
                if (txtTurnOnOff != null) {
                    // This label is temporary: updateProperty, called next, sets it again from
                    // switchVal.
                    txtTurnOnOff!!.text=resources.getString(R.string.turn_on)
                }
                // Order matters. updateProperty restyles from Switch, updateDeviceDetails may
                // replace the text with the old levelVal, and the block below then re-reads Level.
                // levelProperty is the object from onResume, read again here.
                updateProperty()
                updateDeviceDetails()
                updateconsumptionProperty()

                try {
                    // The cast throws on a null or non-Int value before levelVal is assigned, and
                    // the catch leaves bar and text as they were.
                    levelVal = levelProperty?.value as Int
                    if (seekBar != null) {
                        seekBar!!.progress = levelVal!!
                    }
                    if (levelVal != null) {
                        if (txtTurnOnOff != null) {
                            // This writes the percent text whenever Level is an Int, whatever
                            // isfromDimmer is.
                            txtTurnOnOff!!.text = "$levelVal%"
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    val handler = Handler()


        /**
         * Reads Switch into switchVal and applies on or off colours. If the property is missing,
         * switchVal keeps its previous value, which starts at 0 (off).
         */
        private fun updateProperty() {
            Log.d("DeviceControlActivity", "updateProperty: ")
            switchProperty = aylaDevice?.getProperty(DeviceControlActivity.PROP_SWITCH)
            if (switchProperty!= null) {


                    try {
                        switchVal = switchProperty?.value as Int
                    }catch (e:Exception){
                        switchVal = 0
                    }
            }

                if (switchVal == 1) {
                    if (isfromDimmer == false) {
                        txtTurnOnOff?.text = resources.getString(R.string.turn_on)
                    }
                    txtTabOnOff?.text=resources.getString(R.string.tab_turn_off)
                    txtTurnOnOff?.setTextColor(resources.getColor(R.color.white))
                    seekBar?.thumb?.setTint(resources.getColor(R.color.white))

                    ll_power_btn?.setCardBackgroundColor(
                        ContextCompat.getColor(
                            this, R.color.white
                        )
                    )
                    // A non-empty iconName is already drawn, so only its tint changes; otherwise
                    // the icon is fetched.
                    if (iconName != null && iconName != "") {
                        imgTouchOnOff?.setColorFilter(
                            ContextCompat.getColor(
                                this, R.color.lifegreen
                            ), PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        updateDeviceIcon()
                    }
                }

                else {
                    // Unlike the on branch, this sets turn_off even for dimmers. Callers run
                    // updateDeviceDetails afterwards, and it puts the percent back.
                    txtTurnOnOff?.text=resources.getString(R.string.turn_off)
                    txtTabOnOff?.text=resources.getString(R.string.tab_turn_on)
                    txtTurnOnOff?.setTextColor(resources.getColor(R.color.grey_background))
                    seekBar?.thumb?.setTint(resources.getColor(R.color.grey_background))

                    ll_power_btn?.setCardBackgroundColor(
                        ContextCompat.getColor(
                            this, R.color.white
                        )
                    )
                    if (iconName != null && iconName != "") {
                        imgTouchOnOff?.setColorFilter(
                            ContextCompat.getColor(
                                this, R.color.black
                            ), PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        updateDeviceIcon()
                    }
                }
        }



        /**
         * level is a local captured by both callbacks, so the value a drag leaves behind is what
         * onStopTrackingTouch sends.
         */
        private fun onSeekBarListener() {
            var level : Int? =0
            if (seekBar != null) {
                seekBar!!.setOnSeekBarChangeListener(object :
                    SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        if (txtTurnOnOff != null) {
                            txtTurnOnOff!!.text = "$progress%"
                        }
                        // fromUser is not checked, so progress set in code (onResume, the
                        // receiver, the snap-back) also changes level and the text.
                        level = progress
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                        Log.e("onSeekBarListener ", "value $level")
                        deviceControlViewModel =
                            ViewModelProviders.of(this@DeviceControlActivity)
                                .get(DeviceControlViewModel::class.java)
                        // Unlike click_fun, this passes switchProperty without !!, so a null
                        // switch property does not stop the level request.
                        deviceControlViewModel.init(
                            this@DeviceControlActivity,
                            switchProperty,
                            aylaDevice,
                            level
                        )
                        dialog.show(this@DeviceControlActivity)
                        deviceControlViewModel.getRoomTask()?.observe(
                            this@DeviceControlActivity,
                            Observer<String> { it ->
                                Log.e("Datapoint ", "levelProperty ${levelProperty?.value}")
                                // After the request, the bar snaps back to the device's reported
                                // Level. If that differs from the requested level, the failure
                                // toast is shown; the snap-back sets level, so compare first.
                                val failed = level == null || level != levelProperty?.value as? Int
                                // Example: dragged to 40 and the device reports 35, so failed is
                                // true and the bar moves to 35, which also sets level to 35
                                // through onProgressChanged. A null or non-Int Level reads as 0.
                                seekBar.progress = levelProperty?.value as? Int ?: 0
                                if (failed) {
                                    Toast.makeText(
                                        applicationContext,
                                        resources.getString(R.string.Something_went_wrong),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                dialog.dismiss()
                            })
                    }
                })
            }
        }


        /**
         * Starts every device as a non-dimmer with the bar hidden; only an oemModel containing the
         * checked code shows the bar. A null oemModel makes the !! throw, the catch swallows it,
         * and the device stays a non-dimmer.
         */
        private fun updateDeviceDetails() {
            Log.d("DeviceControlActivity", "updateDeviceDetails: ")
            isfromDimmer = false
            seekBar?.visibility = View.INVISIBLE
            try {
                if (aylaDevice?.oemModel?.contains("SQR226U1XXW")!!) {
                    isfromDimmer = true
                    seekBar?.visibility = View.VISIBLE
                    // Uses the stored levelVal, so the percent is only as fresh as the last Level
                    // read.
                    txtTurnOnOff?.text = "$levelVal%"
                }
            }catch (e:Exception){

            }

            txtTitle?.text = aylaDevice?.deviceName
        }

        /**
         * The View parameter matches the android:onClick handler form. The receiver is
         * unregistered before finishing.
         */
        fun onBack(v: View) {
            Log.d("DeviceControlActivity", "onBack: ")
            unregisterReceiver(uiUpdated)
            finish()
        }

        private fun fetchAllrooms()
        {
            Log.d("DeviceControlActivity", "fetchAllrooms: ")
            // The dialog is dismissed before the room request is sent; the observer's second
            // dismiss is harmless.
            dialog.dismiss()
            deviceControlViewModel = ViewModelProviders.of(this).get(DeviceControlViewModel::class.java)
            deviceControlViewModel.init(this,roomName, aylaDevice)
            deviceControlViewModel.getRoomTask()?.observe(this, Observer<String> { it ->
                Log.e("DeviceControlActivity", "DeviceControlActivity it $it")
                // Stores whatever string the view model posts, which the next settings tap checks.
                roomName = it
                dialog.dismiss()
            })
        }

        // Sums the non-zero power datapoints in 20-minute windows, walking back windowCount windows
        private fun energyAPI(dateRequiered: Date,windowCount:Int) {
            // A local copy is decremented before each recursive call, so every call sees its own
            // remaining count.
            var windowsLeft = windowCount
            if (CommonFunc.internetIsConnected(this)) {
                // The placeholder changes each window: 72 shows "-", 71 shows "---" and 70 shows
                // "--", which shows progress while the walk runs. When offline, the zero string is
                // shown instead.
                if (windowsLeft % 3 == 0){
                    txtPower?.text = "-"
                }else if (windowsLeft % 2 == 0){
                    txtPower?.text = "--"
                }else{
                    txtPower?.text = "---"
                }
            } else {
                txtPower?.text = this.resources.getString(R.string.zero)
            }
            val millies = dateRequiered.time

            // 1200000 ms is 20 minutes, so the window spans T-20 min to T, and the next call ends
            // at T-20 min.
            val minutesBack = Date(millies - 1*1200000)

            val aylaDataPoint = aylaDevice?.getProperty("Power")
            // Without a Power property nothing is fetched or recursed, and the placeholder stays.
            if (aylaDataPoint != null)
                // Fetches at most 100 datapoints per window.
                aylaDataPoint.fetchDatapoints(100, minutesBack, dateRequiered,
                    Response.Listener { datapoints ->
                            for (datapoint in datapoints!!) {
                                // Only non-zero values count; each one adds 1 to count and adds
                                // its value, read through its string form, to the sum.
                                if (datapoint?.value != 0) {
                                    count = count + 1
                                    totalValueSum = totalValueSum + "${datapoint?.value}".toLong()
                                }
                            }
                            // The next window is requested only from this success path, so one
                            // error stops the walk and leaves the placeholder.
                            if (windowsLeft > 1) {
                                windowsLeft -= 1
                                energyAPI(minutesBack,windowsLeft)
                            } else {
                                if (count > 0) {
                                    // Treats each counted sample as 15 seconds: 240 samples give
                                    // 240*15/3600 = 1.0 hour.
                                    val totalHoursUsed =
                                        (15 * count.toDouble()) / 3600
                                    val averageWattsPerInteval =
                                        totalValueSum / 1000.0 / count.toDouble()
                                    val temp = averageWattsPerInteval / 1000
                                    val desimalValueKWH = temp * totalHoursUsed
                                    val decimal = DecimalFormat("#.##")
                                    // CEILING rounds up at the second decimal, so 0.101 shows as
                                    // "0.11".
                                    decimal.roundingMode = RoundingMode.CEILING
                                    Log.d(
                                        "DeviceControlActivity", "onResponse: desimalValueKWH : "
                                                + decimal.format(desimalValueKWH)
                                                + " averageWattsPerInteval : "
                                                + averageWattsPerInteval +
                                                " totalHoursUsed : "
                                                + totalHoursUsed +
                                                "  temp : "
                                                + temp
                                    )
                                    txtPower?.text = decimal.format(desimalValueKWH)
                                } else {
                                    txtPower?.text = this@DeviceControlActivity.resources.getString(R.string.zero)
                                }
                            }

                    }
                    , ErrorListener {
                        // Errors are only logged; the text keeps its last placeholder.
                        Log.e("AylaDatapointss ", "error ${it.message}")
                    })

        }

        /**
         * Shows the Power value divided by 1000, so 1234 becomes 1.234 and shows as "1.24" after
         * rounding up. Zero or negative shows "0.00". If parsing fails, power is still 0.0 and
         * formats as "0". Without the property, the text is left unchanged.
         */
        private fun updateconsumptionProperty() {
            val decimal = DecimalFormat("#.##")
            decimal.roundingMode = RoundingMode.CEILING
            powerproperty = aylaDevice?.getProperty(PROP_POWER)
            if (powerproperty != null) {
                var power:Double = 0.0
                Log.d("DeviceControlActivity", "updateconsumptionProperty: power ~~: ${powerproperty?.value}")

                    try {
                        power = "${powerproperty?.value}".toDouble()
                        val powerKw = power / 1000
                        if (powerKw <= 0) {
                            txtCurrentPower?.text = "0.00"
                        } else {
                            txtCurrentPower?.text = decimal.format(powerKw)
                        }
                        Log.d("DeviceControlActivity", "updateconsumptionProperty: power : $powerKw")
                    }catch (e:Exception){
                        Log.d("DeviceControlActivity", "updateconsumptionProperty: Exp :$e")
                        txtCurrentPower?.text = decimal.format(power)
                    }
            }
        }


    /**
     * Formats whole seconds as hours, minutes and seconds with a trailing space: 3725 gives "1 h 2
     * m 5 s ". Hours are not wrapped, so 90000 gives "25 h 0 m 0 s ".
     */
    private fun getTimeSecondBase(seconds: Long): String {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = seconds * 1000
        val stringBuilder = StringBuilder()
        // Hour
        stringBuilder.append("${seconds / 3600} h ")
        // Minute
        stringBuilder.append("${(seconds % 3600) / 60} m ")
        // Second
        stringBuilder.append("${(seconds % 3600) % 60} s ")
        return stringBuilder.toString()
    }


        override fun onResume() {
            Log.d("DeviceControlActivity", "onResume: ")
            super.onResume()
            // Back from another screen the ClientTimer loop runs again only under this name.
            HomeScreenActivity.currentActivityName = "DeviceControlActivity"
            // Setting the bar's progress also fires onProgressChanged, which writes "N%" and
            // updates the listener's level.
            levelProperty = aylaDevice?.getProperty(PROP_LEVEL)
            if(levelProperty!=null) {
                try {
                    levelVal = levelProperty?.value as Int
                    seekBar?.progress = levelVal!!
                }catch (e:Exception){
                    seekBar?.progress = 0
                }
            }

            // Resets iconName to the extra, dropping any name that updateDeviceIcon's listener
            // stored earlier.
            iconName = this.intent.getStringExtra("iconName")

            fetchAllrooms()

            // updateProperty must come first: it sets switchVal, which updateDeviceIcon uses for
            // the tint, and updateDeviceDetails then replaces the on/off text for dimmers.
            updateProperty()
            updateDeviceDetails()
            updateDeviceIcon()

        }

        /**
         * Always fetches the DeviceIcon datum. On success it stores the name, draws the icon and
         * tints it black for off or lifegreen for on, based on switchVal. On error it draws the
         * oemModel default icon in the matching state.
         */
        fun updateDeviceIcon() {
            Log.d("DeviceControlActivity", "updateDeviceIcon: OEM  :" + aylaDevice?.oemModel)
            try {
                if (aylaDevice != null) {
                    aylaDevice!!.fetchAylaDatum("DeviceIcon",
                        Response.Listener<AylaDatum> { it ->
                            Log.e("DeviceControlActivity", "DeviceIcon : ${it.value}")
                            iconName = it.value
                            CommonFunc.updateDeviceIcon(it.value, imgTouchOnOff!!)
                            if (switchVal != 1) {
                                imgTouchOnOff?.setColorFilter(
                                    ContextCompat.getColor(
                                        this, R.color.black
                                    ), PorterDuff.Mode.SRC_IN
                                )
                            } else {
                                imgTouchOnOff?.setColorFilter(
                                    ContextCompat.getColor(
                                        this, R.color.lifegreen
                                    ), PorterDuff.Mode.SRC_IN
                                )
                            }
                        },
                        ErrorListener {
                            if (switchVal != 1) {
                                CommonFunc.updateDeviceIconDefault(oemModel, imgTouchOnOff!!, "off")
                            } else {
                                CommonFunc.updateDeviceIconDefault(oemModel, imgTouchOnOff!!, "on")
                            }
                            // For an AuthError whose detailMessage has the form
                            // {"error":{"code":"401"}}, the user is logged out with the
                            // authorization message.
                            if (it is AuthError) {
                                try {
                                    val json = JSONObject(it.detailMessage.toString())
                                    val jsonObject = JSONObject(json.getJSONObject("error").toString())
                                    // getString also turns a numeric 401 into the string "401", so
                                    // either form matches.
                                    val code = jsonObject.getString("code")
                                    if (code == "401") {
                                        val message: String = this.resources.getString(R.string.authorization_fail)
                                        CommonFunc.logout(this, message)
                                    }
                                } catch (authError: Exception) {
                                }
                            }
                        }
                    )
                }

                // Runs as soon as the fetch is sent, before either listener, so it sees iconName
                // as it was then. Offline with no name, the default icon is drawn at once.
                if (iconName == null || iconName == "") {
                    if (!CommonFunc.internetIsConnected(applicationContext)) {
                        if (switchVal != 1) {
                            CommonFunc.updateDeviceIconDefault(oemModel, imgTouchOnOff!!, "off")
                        } else {
                            CommonFunc.updateDeviceIconDefault(oemModel, imgTouchOnOff!!, "on")
                        }
                    }
                }
            } catch (e: Exception) {
                // Only failures in the synchronous part reach here, such as a null imgTouchOnOff;
                // exceptions inside the listeners are not caught by this block.
                Log.e("DeviceControlActivity", "updateDeviceIcon: Exception ")
            }

        }


    }
