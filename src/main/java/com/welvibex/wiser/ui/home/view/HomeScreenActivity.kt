/*
 * Runs the main screen. A weather header, a row of room tabs and a bottom navigation bar switch
 * room, schedule and energy fragments inside one container, while a top button switches between
 * opening Settings and going back. Device data comes from the Ayla session "WiserSession":
 * fetchDeviceList gathers the non-gateway devices, and fetchAllrooms then reads the user datums,
 * from the server or from AylaCache when offline. Those datums map room keys to DSN lists and a
 * RoomOrder list; they build the tabs and are handed to whichever RoomInterface and
 * ScheduleInterface are registered. Back navigation relies on back stack entry names "A" to "F",
 * which onbackstackfragment turns back into a fresh fragment and header state, so isHome and
 * showHomeHeader must be set before each onActionbarUI call. A self-reposting runnable refreshes
 * the weather every 30 minutes, by zip code when one is known and otherwise by device location.
 */
package com.welvibex.wiser.ui.home.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaCache
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaDeviceManager
import com.aylanetworks.aylasdk.AylaLog
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.change.Change
import com.aylanetworks.aylasdk.change.ListChange
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.PreconditionError
import com.aylanetworks.aylasdk.error.ServerError
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.account.AccountFragment
import com.welvibex.wiser.ui.account.map.MapFragment
import com.welvibex.wiser.ui.account.myhome.UserProfileFragment
import com.welvibex.wiser.ui.changepassword.ChangePasswordFragment
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.energyconsumption.EnergyConsumptionFragment
import com.welvibex.wiser.ui.home.MenuPressedListener
import com.welvibex.wiser.ui.home.SettingsFragment
import com.welvibex.wiser.ui.reorderroom.listener.ReorderRoom
import com.welvibex.wiser.ui.reorderroom.model.ReorderModel.Companion.emptyRoomKeys
import com.welvibex.wiser.ui.reorderroom.view.ReorderAdapter.Companion.roomOrder
import com.welvibex.wiser.ui.reorderroom.view.ReorderAdapter.Companion.roomOrderText
import com.welvibex.wiser.ui.reorderroom.view.ReorderFragment
import com.welvibex.wiser.ui.room.model.RoomsData
import com.welvibex.wiser.ui.room.view.RoomFragment
import com.welvibex.wiser.ui.room.view.RoomListAdapter
import com.welvibex.wiser.ui.room.viewmodel.RoomViewModel
import com.welvibex.wiser.ui.schedule.ScheduleListFragment
import com.welvibex.wiser.ui.weather.WeatherResponse
import com.welvibex.wiser.ui.weather.WeatherService
import com.welvibex.wiser.util.CommonFunc
import com.welvibex.wiser.util.CommonFunc.app_open_status
import com.welvibex.wiser.util.CommonFunc.getCountryCode
import com.welvibex.wiser.util.CommonFunc.getstringvaluefromkey
import com.welvibex.wiser.util.CommonFunc.setvalueAgainstKey

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.math.RoundingMode
import java.security.AccessController
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val TAG="HomeScreenActivity "

/**
 * The listener interfaces make this activity the receiver for fragment menu actions, room
 * reordering, account menu entries, Ayla device manager events and per-device change events. Most
 * of these callbacks end in a fragment swap in R.id.fragment_container or in a fetchDeviceList
 * refresh.
 */
class HomeScreenActivity : AppCompatActivity(), MenuPressedListener,
    ReorderRoom,
    AccountFragment.AccountPressedListener, AylaDeviceManager.DeviceManagerListener,
     RoomListAdapter.DevicelisterCallback,
    AylaDevice.DeviceChangeListener {
    /**
     * Made visible by onCallreorderroom while rooms are being reordered; tapping it saves the new
     * order through updateAylaDatum, and each outcome of that call hides it again.
     */
    private var txtDone: TextView? = null
    /**
     * supportFragmentManager, set in initUI. Every fragment swap goes through it into
     * R.id.fragment_container, and its back stack entry names drive onbackstackfragment.
     */
    var fm: FragmentManager? = null
    /**
     * Chooses the header style in onActionbarUI (green home bar or white sub-page bar). It also
     * decides whether a tap on imgSettings opens Settings (true) or acts as back (false).
     */
    var isHome: Boolean? = true
    /**
     * Counts taps on the title while the Settings title is shown; on the sixth tap DEV_OPTION is
     * stored as "1". Almost every navigation path resets it to 0, so the taps have to come in a
     * row.
     */
    var developerOptionFlag: Int? = 0
    /**
     * The fragment most recently placed in the container. It is reassigned on every swap and is
     * read mostly through the non-null assertion in the transaction that follows.
     */
    var fragment: Fragment? = null
    /**
     * Kept so that getLocation can remove the listener it registered before and onDestroy can
     * remove the last one.
     */
    private var registeredLocationListener: LocationListener? = null
    /**
     * Number of room tabs that addTabs added after "All". The room order popup opens, and the
     * reorder label turns white, only when it is above 1.
     */
    var roomsize = 0
    /**
     * Set through setOnRoomSelected. It receives devices, room datums and the tab position and
     * name from tab selection in addTabs and from every branch of fetchAllrooms.
     */
    var selectedRoom: RoomInterface? = null
    /**
     * Set through setOnScheduleSelected; fetchAllrooms passes it the filtered device list after
     * each room fetch, whether from the server or from the cache.
     */
    var selectedSchedule: ScheduleInterface? = null

    /**
     * Set through setOnRearrangeSelected; onCallreorderroom hands it the last room datums when
     * reordering starts.
     */
    var rearrangeRoom: RearrangeRoomInterface? = null
    private var bottomNavigationView: BottomNavigationView? = null
    private var txtTitle: TextView? = null
    private var imgSettings: ImageView? = null
    private var homeConstraint: ConstraintLayout? = null
    private var linearBack: LinearLayout? = null
    /**
     * The last room datums array, from the server or from the cache. onCallreorderroom reuses it,
     * and it stays null until a fetch has completed.
     */
    var responseRoom: Array<AylaDatum>? = null
    /**
     * The device list paired with responseRoom, reused together with it when the tabs are rebuilt
     * for reordering.
     */
    var resdeviceList: List<AylaDevice>? = null
    private var lastLocation: Location? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var txtCelcius: TextView? = null
    private var txtLocation: TextView? = null
    private var txtEclVal: TextView? = null
    private var txtSunsetsVal: TextView? = null
    private var txtReorder: TextView? = null
    /**
     * Working copy used inside fetchAllrooms while room datums are collected in RoomOrder order.
     */
    var aylaDatum: AylaDatum? = null
    private var tabLayout: TabLayout? = null
    private var imgCloud: ImageView? = null
    private var imgSunrise: ImageView? = null
    private var imgSunsets: ImageView? = null
    private var txtcelcius1: TextView? = null
    private var txtBack: TextView? = null
    private var view1: View? = null
    /**
     * A one-shot flag: setting it to false makes the next visibiltyHomeHeader call hide the
     * weather header and tabs, and that call sets it back to true.
     */
    private var showHomeHeader: Boolean = true
    private var ConsHeader: ConstraintLayout? = null
    /**
     * Used for logging, startListening and onDestroy, while other calls spell "WiserSession"
     * directly, so both spellings have to match to reach the same session.
     */
    private var sessionName = "WiserSession"
    /**
     * Only errors reach the console log and the file log that AylaLog.initAylaLog sets up in
     * onCreate.
     */
    private val consoleLogLevel = AylaLog.LogLevel.Error
    private val fileLoglevel = AylaLog.LogLevel.Error
    /**
     * Created in onCreate before startRepeatingTask; mStatusChecker dereferences it with a
     * non-null assertion.
     */
    private var mHandler: Handler? = null
    private val mInterval = 1800000 // 30 minutes
    /**
     * Arms a single location-driven weather fetch. Code sets it to true before asking for
     * location, and the next onLocationChanged clears it and calls getLastLocation once, so a
     * stream of location updates gives one weather request.
     */
    private var locationFlag: Boolean? = false
    /**
     * The first run happens directly from startRepeatingTask and each run then reposts itself with
     * mInterval. The chain ends only when stopRepeatingTask removes it from mHandler.
     */
    var mStatusChecker: Runnable = object : Runnable {
        override fun run() {
            try {
                locationFlag = true
                getCurrentLocation()
            } finally {
                // Placed in finally so the next run is still scheduled when the location lookup
                // throws.
                mHandler!!.postDelayed(this, mInterval.toLong())
            }
        }
    }


    /**
     * Shared builder for the location-services dialog, created in onCreate before any location
     * code can reach showLocationWifiDialog.
     */
    var alertDialogBuilder: AlertDialog.Builder? = null
    /**
     * Remembers the last selected tab. fetchAllrooms rebuilds the tabs only while position 0
     * ("All") is selected, and tab_name holds the label with spaces turned back into underscores,
     * matching datum keys.
     */
    var tab_position: Int = 0
    var tab_name: String = "All"

    /**
     * The order matters: the content view and initUI come first because later steps use the bound
     * views. mHandler and alertDialogBuilder are created before startRepeatingTask, because that
     * task runs at once and can reach code that uses both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val actionBar = supportActionBar
        actionBar?.hide()
        setContentView(R.layout.layout_screen_home)
        initUI()
        currentActivityName = "HomeScreenActivity"
        try {
            // If the log cannot be set up, the PreconditionError is printed and the screen goes on
            // without file logging.
            AylaLog.initAylaLog(this.sessionName, "ayla_logs", this.consoleLogLevel, this.fileLoglevel);
        } catch (e: PreconditionError) {
            e.printStackTrace()
        }
        alertDialogBuilder = AlertDialog.Builder(this)
        AylaLog.d("HomeScreenActivity ", "onCreate ")
        mHandler = Handler()
        // Starts the first weather lookup at once instead of waiting 30 minutes.
        startRepeatingTask()
        // Called after setContentView because it looks up views in the inflated layout.
        blur()
    }

    /**
     * Sets up the blur overlay that onPause shows and onResume hides. It blurs the window content
     * root with radius 3, and with auto update off it does not redraw on every frame.
     */
    private fun blur() {
        val blurView = findViewById<BlurView>(R.id.blurView)
        if(blurView!=null) {
            blurView.visibility = View.GONE
        }
        val radius = 3f
        val decorView = window.decorView
//ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        val rootView =
            decorView.findViewById<View>(android.R.id.content) as ViewGroup
//Set drawable to draw in the beginning of each blurred frame (Optional).
//Can be used in case your layout has a lot of transparent space and your content
//gets kinda lost after after blur is applied.
        val windowBackground = decorView.background
        blurView!!.setupWith(rootView)
            .setFrameClearDrawable(windowBackground)
            .setBlurAlgorithm(RenderScriptBlur(this))
            .setBlurRadius(radius)
            .setBlurAutoUpdate(false)
            .setHasFixedTransformationMatrix(true) //Or false if it's gonna resize dynamically
    }

    /**
     * With big set, the status bar is white and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark icons
     * on it; otherwise the flags are cleared, giving light icons on the lifegreen colour.
     * onActionbarUI passes false on home and true on sub-pages.
     */
    private fun statusbar_color(big: Boolean) {
        if (big) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.WHITE
        } else {
            window.decorView.systemUiVisibility = 0
            window.statusBarColor =
                resources.getColor(R.color.lifegreen)
        }
    }

    /**
     * Runs the task directly rather than posting it, so the first lookup happens in the caller's
     * frame.
     */
    fun startRepeatingTask() {
        mStatusChecker.run()
    }

    /**
     * Removes every pending post of mStatusChecker, which ends the 30-minute chain; onDestroy
     * calls it.
     */
    fun stopRepeatingTask() {
        mHandler!!.removeCallbacks(mStatusChecker)
    }

    /**
     * Creates a fused location client and then asks with useZip true, so a stored zip and country
     * still take priority over device location.
     */
    private fun getCurrentLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        getLastLocation(true)
    }

    /**
     * Compares the flag stored by onRequestPermissionsResult with the current rationale state.
     * Never asked: stored false, current false, result false, so the permission is requested.
     * Denied once: stored true, current true, result false, so it is requested again. Denied with
     * don't ask again: stored true, current false, result true, so the settings message is shown
     * instead.
     */
    fun neverAskAgainSelected(permission: String): Boolean {
        val prevShouldShowStatus = getRatinaleDisplayStatus(this, permission)
        val currShouldShowStatus = shouldShowRequestPermissionRationale(permission)
        return prevShouldShowStatus != currShouldShowStatus
    }

    /**
     * Reads the remembered rationale state for the permission, defaulting to false when nothing
     * has been stored yet.
     */
    fun getRatinaleDisplayStatus(context: Context, permission: String?): Boolean {
        val genPrefs = context.getSharedPreferences(
            "GENERIC_PREFERENCES",
            Context.MODE_PRIVATE
        )
        return genPrefs.getBoolean(permission, false)
    }

    @SuppressLint("MissingPermission")
    private fun getLastLocation(useZip: Boolean) {
        // With a known country code and zip, and useZip true, weather is fetched by zip and device
        // location is never asked for.
        val country_code = getCountryCode(country)
        // getCountryCode turns the stored country into a code; only a non-empty code allows the
        // zip lookup.
        if (country_code != null && country_code != "") {
            if (zip != null && zip != "" && useZip) {
                // Clearing app_open_status stops refreshDeviceState and the home branch of
                // onbackstackfragment from starting another location lookup on their next run.
                app_open_status = false
                // The zip goes in the zip parameter as "zip,code", so a zip of 12345 with code cc
                // is sent as "12345,cc", with latitude, longitude and q left empty.
                getCurrentWeatherData("", "", zip + "," + country_code, "")
                return
            }
        }
        // Takes this branch only when neither fine nor coarse location is granted; holding either
        // one goes on to read the last location.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Asks for fine location with request code 1, which onRequestPermissionsResult matches
            // before it retries getLastLocation.
            if (!neverAskAgainSelected(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    1
                )
            } else {
                // When the user has blocked further prompts, the only way left is the app settings
                // page that showLocationMsg offers.
                showLocationMsg(
                    resources.getString(R.string.LocationError),
                    resources.getString(R.string.Please_enable_the_location)
                )
            }
        } else {
            Log.e("HomeScreenActivity ", "getLastLocation: fail")
            // The listener is tied to this activity, so Play services drops it when the activity
            // stops, and the result is delivered on the main thread.
            fusedLocationClient?.lastLocation!!
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result !== null) {
                        lastLocation = task.result
                        // The English locale keeps the decimal point as a dot on every device
                        // locale. CEILING rounds toward positive infinity at the second decimal,
                        // so 12.3412 becomes "12.35" and -45.678 becomes "-45.67".
                        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.ENGLISH))
                        df.roundingMode = RoundingMode.CEILING
                        var latitude = lastLocation?.latitude
                        var longitude = lastLocation?.longitude
                        Log.d("HomeScreenActivity ", "getLastLocation: ##" + df.format(latitude))
                        getCurrentWeatherData(
                            df.format(latitude),
                            df.format(longitude),
                            "",
                            ""
                        )
                    } else {
                        // No cached fix (a failed task or a null result) falls back to live
                        // updates through getLocation.
                        getLocation()
                    }
                }
        }
    }

    /**
     * Registers a new listener on each call, including from onProviderEnabled, in place of the
     * one registered before; onDestroy removes it.
     */
    fun getLocation() {
        Log.d("HomeScreenActivity ", "getLocation: ")
        // Local to this listener, so each getLocation call starts with a fresh allowance for the
        // services dialog from onProviderDisabled.
        var firstEnable = true
        val lm =
            getSystemService(LOCATION_SERVICE) as LocationManager?
        registeredLocationListener?.let { lm?.removeUpdates(it) }
        val  locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                Log.d("HomeScreenActivity ", "onLocationChanged: ")
                // Only an armed request turns a location update into a weather lookup, which
                // ignores the steady stream of updates from both providers.
                if (locationFlag == true) {
                    locationFlag = false
                    // The provider now has a fix, so getLastLocation can read it, or it takes the
                    // zip path when a zip is known.
                    getLastLocation(true)
                }
            }
            override fun onProviderEnabled(provider: String) {
                Log.d("HomeScreenActivity ", "onProviderEnabled: getLocation ")
                if (alertDialogBuilder?.create()?.isShowing!!) {
                    alertDialogBuilder?.create()?.dismiss()
                }
                // Arms the flag and registers again so the newly enabled provider feeds
                // onLocationChanged.
                locationFlag = true
                getLocation()
            }
            override fun onProviderDisabled(provider: String) {
                Log.d("HomeScreenActivity ", "onProviderDisabled: ")
                if (firstEnable) {
                    if (!alertDialogBuilder?.create()?.isShowing!!) {
                        showLocationWifiDialog(
                            resources.getString(R.string.LocationError),
                            resources.getString(R.string.Turn_On_Location_Services_to_Allow)
                        )
                        // After the dialog has been shown once, later disabled reports to this
                        // listener do nothing.
                        firstEnable = false
                    }
                }
            }

            override fun onStatusChanged(
                provider: String?,
                status: Int,
                extras: Bundle?
            ) {
            }
        }
        registeredLocationListener = locationListener
        try {
            // GPS updates come at most every 300000 ms (5 minutes) with no minimum distance. A
            // missing permission raises SecurityException, which is swallowed so the network
            // request below is still tried.
            lm!!.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                300000,
                0.0f,
                locationListener
            )
        } catch (ex: java.lang.SecurityException) {
        }
        try {
            // Network updates with no minimum interval or distance, in their own try so a GPS
            // failure does not skip them.
            lm!!.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0,
                0.0f,
                locationListener
            )
        } catch (ex: java.lang.SecurityException) {
        }
    }

     /**
      * A dialog that cannot be dismissed by tapping outside, pointing to the app's settings page.
      * Its Settings button sets app_open_status, so refreshDeviceState looks up location again
      * when the user comes back and onResume runs.
      */
     fun showLocationMsg(title: String?, message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.Settings)
        ) { di, i ->
            app_open_status = true
            val settingsIntent =
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming the app whose page
            // should open.
            settingsIntent.data = Uri.parse("package:" + this.application.packageName)
            this.startActivity(settingsIntent)
        }

        builder.setNegativeButton(
            getString(R.string.cancel)
        ) { di, i ->
           builder.create().dismiss()
        }
        val dialog: AlertDialog = builder.create()
        if(!dialog.isShowing)
        { try {
            // Any exception thrown while showing the dialog is swallowed, so the location flow
            // keeps running.
            builder.create().show()
        }
        catch (e:Exception)
        {

        }
      }
    }

    /**
     * Reuses the shared alertDialogBuilder for the location-services prompt. Settings records
     * format_update as "true" and arms locationFlag before opening the system location settings,
     * so refreshDeviceState fetches location after the user returns.
     */
    fun showLocationWifiDialog(title: String?, message: String?) {
        alertDialogBuilder?.setMessage(message)
        alertDialogBuilder?.setPositiveButton(
            getString(R.string.Settings)
        ) { di, i ->
            setvalueAgainstKey(this, "format_update", "true")
            locationFlag = true
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            alertDialogBuilder?.create()?.dismiss()
        }
        alertDialogBuilder?.setNegativeButton(
            getString(R.string.cancel)
        ) { di, i ->
            alertDialogBuilder?.create()?.dismiss()
        }
        if (!alertDialogBuilder!!.create().isShowing()) {
            alertDialogBuilder?.create()?.show()
        }
    }

    /**
     * Binds the header and navigation views, wires their click handlers, puts the first fragment
     * in place and starts the first device fetch. onCreate calls it once, after setContentView.
     */
    private fun initUI() {
        imgCloud = findViewById(R.id.imgCloud)
        imgSunrise = findViewById(R.id.imgSunrise)
        imgSunsets = findViewById(R.id.imgSunsets)
        view1 = findViewById<View>(R.id.view1)
        txtCelcius = findViewById(R.id.txtCelcius)
        txtcelcius1 = findViewById(R.id.txtcelcius1)
        txtLocation = findViewById(R.id.txtLocation)
        txtSunsetsVal = findViewById(R.id.txtSunsetsVal)
        txtEclVal = findViewById(R.id.txtEclVal)
        ConsHeader = findViewById(R.id.ConsHeader)

        fm = supportFragmentManager
        // After the activity is recreated, the fragment manager restores the previous container
        // fragment, so a non-null result here means RoomFragment is not added a second time.
        fragment = fm?.findFragmentById(R.id.fragment_container)
        imgSettings = findViewById(R.id.imgSettings)
        txtTitle = findViewById(R.id.txtTitle)
        txtDone = findViewById(R.id.txtDone)
        txtReorder = findViewById(R.id.txtReorder)
        txtBack = findViewById(R.id.txtBack)

        tabLayout = findViewById(R.id.tab_layout)
        bottomNavigationView =
            findViewById(R.id.bottom_nav_view)
        linearBack = findViewById(R.id.linearBack)
        homeConstraint = findViewById(R.id.homeConstraint)
        txtDone?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              // Saves the room order chosen in the reorder screen.
              updateAylaDatum()
            }
        })
        txtBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Any touch on the back area goes back; returning false leaves the event unconsumed.
        linearBack?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                onBackPressed()
                return false
            }
        })
        // The title tap counter is wired only while DEV_OPTION is stored as "0" or empty; once it
        // holds "1", later creations skip it.
        val devOptionDisable = getstringvaluefromkey(this, CommonFunc.DEV_OPTION)
        if (devOptionDisable == "0" || devOptionDisable == "") {
            txtTitle?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Counting only runs while the Settings title is shown, and a tap under any
                    // other title resets it. The sixth tap stores DEV_OPTION "1", pops the current
                    // Settings entry and pushes a new SettingsFragment under "A", so Settings
                    // reloads with the stored option. A seventh tap reaches 7 and does nothing.
                    if (txtTitle?.text == resources.getString(R.string.RegistrationSettings)) {
                        developerOptionFlag = developerOptionFlag?.plus(1)
                        if (developerOptionFlag == 6) {
                            setvalueAgainstKey(
                                this@HomeScreenActivity,
                                CommonFunc.DEV_OPTION,
                                "1"
                            )
                            fm?.popBackStackImmediate()
                            isHome = false
                            onActionbarUI()
                            fragment = SettingsFragment()
                            fm?.beginTransaction()
                                ?.replace(R.id.fragment_container, fragment!!)?.addToBackStack("A")
                                ?.commit()
                        }
                    } else {
                        developerOptionFlag = 0
                    }
                }
            })
        }
        // On the home state it opens Settings under back stack name "A"; on any sub-page the same
        // button acts as back. aylaUserObj is cleared first on either path.
        imgSettings?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                developerOptionFlag = 0
                aylaUserObj = null
                if (isHome == true) {
                    txtTitle?.text = resources.getString(R.string.RegistrationSettings)
                    isHome = false
                    onActionbarUI()
                    fragment = SettingsFragment()
                    fm?.beginTransaction()
                        ?.replace(R.id.fragment_container, fragment!!)?.addToBackStack("A")?.commit()
                } else {
                    onBackPressed()
                }
            }
        })
        txtTitle?.text = resources.getString(R.string.Tabbar_Home)
        isHome = true
        onActionbarUI()
        // The first RoomFragment is pushed under "E", the name onbackstackfragment uses for the
        // tab root, so popping back to it restores the selected bottom tab.
        if (fragment == null) {
            Log.d("HomeScreenActivity ", "RoomFragment initUI: 1st time")
            fragment = RoomFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.addToBackStack("E")
                ?.commit()
        }

        txtReorder?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Same condition as the white reorder label in addTabs: at least two room tabs and
                // a working connection.
                if (roomsize > 1 && CommonFunc.internetIsConnected(this@HomeScreenActivity)) {
                    this@HomeScreenActivity.displayPopupWindow(v)
                }
            }
        })

        // Tab switches replace the container without adding to the back stack, so the stack keeps
        // its "E" root. Home and Schedule refetch devices with refreshRooms true, which can write
        // room datums back to the server; Energy does not fetch.
        bottomNavigationView?.setOnNavigationItemSelectedListener { item ->
            Log.e("HomeScreenActivity ", "initUI: setOnNavigationItemSelectedListener")
            developerOptionFlag = 0
            when (item.itemId) {
                R.id.navigation_home -> {
                    txtTitle?.text = resources.getString(R.string.Tabbar_Home)
                    isHome = true
                    onActionbarUI()
                    fragment = RoomFragment()
                    fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.commit()
                    // The second argument only tags the log line, telling apart the call sites "1"
                    // to "10".
                    fetchDeviceList(true, "1")
                    true
                }
                R.id.navigation_schedule -> {
                    txtTitle?.text = resources.getString(R.string.Tabbar_Schedule)
                    // showHomeHeader false makes visibiltyHomeHeader hide the header once, then
                    // resets itself to true.
                    showHomeHeader = false
                    onActionbarUI()
                    fragment = ScheduleListFragment()
                    fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)
                        ?.commit()
                    // Refreshes devices so the schedule fragment gets them through
                    // onSchedulefetchcallback.
                    fetchDeviceList(true, "2")
                    true
                }
                R.id.navigation_wiserenergy -> {
                    txtTitle?.text = resources.getString(R.string.Tabbar_WiserEnergy)
                    showHomeHeader = false
                    onActionbarUI()
                    fragment = EnergyConsumptionFragment()
                    fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)
                        ?.commit()
                    true
                }
                else -> false
            }
        }
        // The first fetch passes refreshRooms false, so room datums are read but not written back
        // on launch.
        fetchDeviceList(false, "3")
    }

    /**
     * Shows a drop-down under the reorder label with a single room-order entry. Choosing it keeps
     * the home header, turns off the settings button and pushes ReorderFragment under "E", so back
     * returns to the tab root through onbackstackfragment.
     */
    private fun displayPopupWindow(anchorView: View) {
        val popup = PopupWindow(this)
        val layout =
            layoutInflater.inflate(R.layout.popup_content, null)
        popup.contentView = layout
        val textView = layout.findViewById<TextView>(R.id.tvRoomorder)
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popup.dismiss()
                tabLayout!!.addTab(tabLayout!!.newTab().setText("All"))
                txtTitle?.text = resources.getString(R.string.Tabbar_Home)
                isHome = true
                onActionbarUI()
                imgSettings?.isEnabled = false
                fragment = ReorderFragment()
                fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)
                    ?.addToBackStack("E")
                    ?.commit()
            }
        })
        // Closes the popup window when touch outside of it - when looses focus
        popup.isOutsideTouchable = true
        // Focusable, together with outside-touchable, lets a tap outside or the back key dismiss
        // the popup.
        popup.isFocusable = true
        // Show anchored to button
        popup.setBackgroundDrawable(BitmapDrawable())
        popup.showAsDropDown(anchorView)
    }

    /**
     * Asks for confirmation before leaving a screen that has an unconfirmed location. OK dismisses
     * the dialog and repeats onBackPressed's navigation without the isCurrentLocation check, then
     * clears that flag; Cancel only closes the dialog.
     */
    fun alertPopup(title: String, desc: String) {
        val alertLayout =
            LayoutInflater.from(this).inflate(R.layout.layout_screen_ok_cancel_popup, null, false)
        val txtCancel = alertLayout.findViewById<TextView>(R.id.txtCancel)
        val txtOk = alertLayout.findViewById<TextView>(R.id.txtOk)
        val txtBody = alertLayout.findViewById<TextView>(R.id.txtBody)
        val txtTitle = alertLayout.findViewById<TextView>(R.id.txtTitle)
        txtBody?.text = desc
        txtTitle?.text = title
        val alert = AlertDialog.Builder(this)
        alert.setView(alertLayout)
        val alertDialog = alert.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
        txtOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
                developerOptionFlag = 0
                Log.e("HomeScreenActivity ", "fragname onBackPressed ")
                if (fm != null) {
                    // Pops one entry when there is one; with an empty stack the activity's own
                    // back handling runs.
                    if (fm!!.getBackStackEntryCount() > 0) {
                        fm!!.popBackStackImmediate()
                    } else {
                        super@HomeScreenActivity.onBackPressed()
                    }
                } else {
                    super@HomeScreenActivity.onBackPressed()
                }
                val fragman: FragmentManager
                fragman = fm!!
                val fragOnBackstack: String?
                fragOnBackstack = if (fragman.getBackStackEntryCount() > 0) {
                    fragman.getBackStackEntryAt(fragman.getBackStackEntryCount() - 1)
                        .getName()
                } else {
                    super@HomeScreenActivity.onBackPressed()
                    null
                }
                // fragOnBackstack is the name of the top back stack entry, or null
                onbackstackfragment(fragOnBackstack)
                // Cleared after navigating so the next back press does not ask again.
                isCurrentLocation = false
            }
        })
        txtCancel.setOnClickListener { alertDialog.dismiss() }
    }

    /**
     * Pops one back stack entry and rebuilds the screen named by the new top entry. For example,
     * with the stack [E, B, C] (home, account, my home), back pops C, the top becomes B, and
     * onbackstackfragment("B") puts in a fresh AccountFragment without pushing, so the stack stays
     * [E, B].
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        val fragment: Fragment? = fragments.lastOrNull { fgm -> fgm.isVisible }
        // isCurrentLocation is nullable and asserted here; it starts as false in the companion
        // object.
        if (isCurrentLocation!!) {
            val title = resources.getString(R.string.Alert_areYouSure)
            val desc = resources.getString(R.string.confirmed_your_updated)
            alertPopup(title, desc)
            return
        }
        // Any back navigation resets the developer tap counter.
        developerOptionFlag = 0
        Log.e("HomeScreenActivity ", "fragname onBackPressed ")
        if (fm != null) {
            if (fm!!.getBackStackEntryCount() > 0) {
                fm!!.popBackStackImmediate()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
        val fragman: FragmentManager
        fragman = fm!!
        val fragOnBackstack: String?
        fragOnBackstack = if (fragman.getBackStackEntryCount() > 0) {
            fragman.getBackStackEntryAt(fragman.getBackStackEntryCount() - 1)
                .getName()
        } else {
            // Reached when the pop emptied the stack; the activity's own back handling runs again
            // before onbackstackfragment gets null, which matches no name.
            super.onBackPressed()
            null
        }
        // fragOnBackstack is the name of the top back stack entry, or null
        onbackstackfragment(fragOnBackstack)
    }

    /**
     * Pops one entry without rebuilding the header or the fragment, unlike onBackPressed.
     */
    override fun onCallbackpressed() {
        if (fm != null) {
            if (fm!!.getBackStackEntryCount() > 0) {
                fm!!.popBackStackImmediate()
            }
        }
    }

    /**
     * Opens AccountFragment under back stack name "B", which onbackstackfragment maps back to the
     * account title.
     */
    override fun menu(tag: String?) {
        txtTitle?.text = resources.getString(R.string.Account_Title)
        isHome = false
        onActionbarUI()
        fragment = AccountFragment()
        fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.addToBackStack("B")
            ?.commit()
    }

    /**
     * Opens UserProfileFragment under "C" with the set-location title.
     */
    override fun onHomepressed() {
        fragment = UserProfileFragment()
        txtTitle?.text = resources.getString(R.string.set_location)
        isHome = false
        onActionbarUI()
        fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.addToBackStack("C")
            ?.commit()
    }

    /**
     * Opens ChangePasswordFragment under "D".
     */
    override fun onChangePassword() {
        fragment = ChangePasswordFragment()
        txtTitle?.text = resources.getString(R.string.txt_change_password)
        isHome = false
        onActionbarUI()
        fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.addToBackStack("D")
            ?.commit()
    }

    /**
     * Opens MapFragment under "F". There is no onActionbarUI call here, so the header keeps the
     * style of the screen it came from.
     */
    override fun onMapView() {
        fragment = MapFragment()
        txtTitle?.text = resources.getString(R.string.set_location)
        isHome = false
        fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.addToBackStack("F")
            ?.commit()
    }

    /**
     * Restyles the top bar from isHome: a green bar with a settings icon and the weather header on
     * home, a white bar with a back arrow on sub-pages. The layout parameter sizes are raw pixels.
     * It ends by calling visibiltyHomeHeader, which uses up a pending showHomeHeader false.
     */
    fun onActionbarUI() {
        if (isHome == true) {
            statusbar_color(false)
            findViewById<ConstraintLayout>(R.id.constraint_top).setBackgroundColor(ContextCompat.getColor(this, R.color.lifegreen))
            txtTitle?.setTextColor(ContextCompat.getColor(this, R.color.white))
            imgSettings?.setImageResource(R.drawable.settings)
            imgSettings?.layoutParams?.height = 80
            imgSettings?.layoutParams?.width = 85
            imgSettings?.isEnabled = true
            linearBack?.visibility = View.GONE
            imgSettings?.scaleType = ImageView.ScaleType.FIT_XY
            txtBack?.visibility = View.INVISIBLE
            homeConstraint?.visibility = View.VISIBLE
            txtDone?.visibility = View.INVISIBLE
        } else {
            statusbar_color(true)
            findViewById<ConstraintLayout>(R.id.constraint_top).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            txtTitle?.setTextColor(ContextCompat.getColor(this, R.color.greyauth))

            imgSettings?.setImageResource(R.drawable.ic_back_icon)
            imgSettings?.layoutParams?.height = 35
            imgSettings?.layoutParams?.width = 20
            linearBack?.visibility = View.VISIBLE
            imgSettings?.scaleType = ImageView.ScaleType.FIT_XY
            imgSettings?.isEnabled = true
            txtBack?.visibility = View.VISIBLE
            homeConstraint?.visibility = View.GONE
            txtDone?.visibility = View.INVISIBLE
        }
        visibiltyHomeHeader()
    }

    /**
     * Rebuilds the screen for a back stack entry name. A to D and F each put in a fresh fragment
     * with its title, using replace without addToBackStack so the stack depth does not change. E,
     * the tab root, restores whichever bottom tab is selected, and for Home it also refetches
     * devices and, when app_open_status is set, the location.
     */
    private fun onbackstackfragment(fragname: String?) {
        Log.d("HomeScreenActivity ", "onbackstackfragment: String: " + String)
        developerOptionFlag = 0
        if (fragname == "A") {
            txtTitle?.text = resources.getString(R.string.RegistrationSettings)
            isHome = false
            onActionbarUI()
            Log.e("HomeScreenActivity ", "fragname SettingsFragment ")
            fragment = SettingsFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.commit()
        } else if (fragname == "B") {
            txtTitle?.text = resources.getString(R.string.Account_Title)
            isHome = false
            onActionbarUI()
            Log.e("HomeScreenActivity ", "fragname AccountFragment ")
            fragment = AccountFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.commit()
        } else if (fragname == "C") {
            txtTitle?.text = resources.getString(R.string.set_location)
            isHome = false
            onActionbarUI()
            Log.e("HomeScreenActivity ", "fragname MyHomeFragment ")
            fragment = UserProfileFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.commit()
        } else if (fragname == "D") {
            txtTitle?.text = resources.getString(R.string.txt_change_password)
            isHome = false
            onActionbarUI()
            Log.e("HomeScreenActivity ", "fragname ChangePasswordFragment ")
            fragment = ChangePasswordFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.commit()
        } else if (fragname == "F") {
            txtTitle?.text = resources.getString(R.string.set_location)
            isHome = false
            onActionbarUI()
            Log.e("HomeScreenActivity ", "fragname MapFragment ")
            fragment = MapFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.commit()
        } else if (fragname == "E") {
            // Puts back the back-area touch handler when returning to the tab root.
            linearBack?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                    onBackPressed()
                    return false
                }
            })
            // Set to true for every root tab; Schedule and Energy then hide the header through
            // showHomeHeader instead.
            isHome = true
            val id = bottomNavigationView?.getSelectedItemId()
            if (id == R.id.navigation_home) {
                Log.d("HomeScreenActivity ", "onbackstackfragment: navigation_home")
                txtTitle?.text = resources.getString(R.string.Tabbar_Home)
                isHome = true
                onActionbarUI()
                fragment = RoomFragment()
                fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.commit()
                fetchDeviceList(true, "4")
                // The home tab also refreshes the weather after app_open_status was raised, for
                // example by the app settings dialog.
                if (app_open_status) {
                    getLastLocation(true)
                }
            } else if (id == R.id.navigation_schedule) {
                Log.d("HomeScreenActivity ", "onbackstackfragment: navigation_schedule ")
                txtTitle?.text = resources.getString(R.string.Tabbar_Schedule)
                showHomeHeader = false
                onActionbarUI()
                fragment = ScheduleListFragment()
                fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.commit()
                fetchDeviceList(true, "5")
            } else if (id == R.id.navigation_wiserenergy) {
                txtTitle?.text = resources.getString(R.string.Tabbar_WiserEnergy)
                showHomeHeader = false
                onActionbarUI()
                fragment = EnergyConsumptionFragment()
                fm?.beginTransaction()?.replace(R.id.fragment_container, fragment!!)?.commit()
            }
        }
    }

    /**
     * Rebuilds the room tabs: first "All", then one tab for each name in the RoomOrder datum whose
     * room datum value is non-empty after CommonFunc.removeDuplicateVal. With RoomOrder
     * "Living_Room,Kitchen", Living_Room "AC1," and Kitchen "", the tabs are All and "Living
     * Room", roomsize is 1 and the reorder label turns grey.
     */
    private fun addTabs(responseRoom: Array<AylaDatum>, resdeviceList: List<AylaDevice>?) {
        tabLayout!!.removeAllTabs()
        tabLayout!!.addTab(tabLayout!!.newTab().setText("All"))
        roomsize = 0
        Log.e("HomeScreenActivity ", "fetchAllrooms size " + responseRoom.size)
        var roomArrySplit = ""
        for (d1 in responseRoom) {
            // When more than one datum is keyed RoomOrder, the last one in the array is used.
            if (d1.key.equals("RoomOrder")) {
                val roomOrder = d1.value
                roomArrySplit = CommonFunc.removeDuplicateVal(roomOrder)
            }
        }
        val roomArry: Array<String> =
            roomArrySplit.split(",").toTypedArray()
        // Tabs follow the RoomOrder sequence, not the order of the datums array.
        for (sroom in roomArry) {
            for (d1 in responseRoom) {
                // Names are compared untrimmed against the keys; only the tab label is trimmed and
                // has underscores turned into spaces.
                if (sroom.equals(d1.key)) {
                    val cleanValue = CommonFunc.removeDuplicateVal(d1.value)
                    if (cleanValue.length > 0) {
                        roomsize++
                        tabLayout!!.addTab(
                            tabLayout!!.newTab().setText(sroom.trim().replace("_", " "))
                        )
                    }
                }
            }
        }
        if (roomsize > 1 && CommonFunc.internetIsConnected(this)) {
            txtReorder?.setTextColor(resources.getColor(R.color.white))
        } else {
            txtReorder?.setTextColor(resources.getColor(R.color.grey_background))
        }
        // Replaced on every rebuild, so the listener always uses the arrays from the latest call.
        // The tab label has its spaces turned back into underscores to match the datum key, so
        // "Living Room" is reported as "Living_Room".
        tabLayout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (selectedRoom != null) {
                    selectedRoom!!.onRoomfetchcallback(
                        "A" + resdeviceList?.size + " response : " + responseRoom.size,
                        resdeviceList,
                        responseRoom,
                        tab.position,
                        tab.text.toString().trim().replace(" ", "_")
                    )
                }
                tab_position = tab.position
                tab_name = tab.text.toString().trim().replace(" ", "_")
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Gets the device manager of the "WiserSession" session, keeps the non-gateway devices,
     * registers this activity for changes on each of them, and hands the list to fetchAllrooms. If
     * the session lookup throws, only a log line is written and no room fetch runs.
     */
    private fun fetchDeviceList(refreshRooms: Boolean, source: String) {
        Log.e("HomeScreenActivity ", "fetchDeviceList coming aTemp $refreshRooms source : $source")
        var deviceList: ArrayList<AylaDevice>? = null
        var aylaDeviceManager: AylaDeviceManager? = null
        try {
            val sessionManager =
                AylaNetworks.sharedInstance().getSessionManager("WiserSession")
            aylaDeviceManager = sessionManager.deviceManager
            val sessionManager1 =
                AylaNetworks.sharedInstance().getSessionManager("WiserSession")
            aylaDeviceManager = sessionManager1.deviceManager
        } catch (ex1: Exception) {
            Log.e("HomeScreenActivity ", "fetchDeviceList Exception $ex1")
        }
        if (aylaDeviceManager != null) {
            val list = aylaDeviceManager.getDevices()
            Log.e("HomeScreenActivity ", "deviceManager size is " + list.size + "   AA :" + refreshRooms)
            if (list != null) {
                deviceList = ArrayList<AylaDevice>()
                for (dev in list) {
                    if (!dev.isGateway()) {
                        deviceList.add(dev)
                        dev.addListener(this)
                        Log.e(
                            "HomeScreenActivity ",
                            "fetchDeviceList deviceName " + dev.deviceName + " isOnline " + dev.isOnline
                        )
                    }
                }
            }
            // deviceList stays null when the manager returned no list, and fetchAllrooms receives
            // it that way.
            fetchAllrooms(deviceList, refreshRooms)
        } else {
            Log.e("HomeScreenActivity ", "deviceList deviceManager null ")
        }
    }

    /**
     * Overwrites a room datum's value with the rebuilt DSN list, discarding both the success
     * result and the error.
     */
    private fun reFreshDeviceFromRooms(
        d1: AylaDatum,
        dsns: String
    ) {
        AylaNetworks.sharedInstance().getSessionManager("WiserSession").updateDatum(
            d1.key,
            dsns,
            Response.Listener<AylaDatum> { },
            ErrorListener { }
        )
    }
    /**
     * Loads room datums and delivers them to the tabs and the registered callbacks. Without a
     * connection it reads the cached copy after a 3000 ms delay; with one, it fetches from the
     * server, rebuilds each room's DSN list and caches the response. A DNS failure falls back to
     * the cache.
     */
    private fun fetchAllrooms(
        deviceList: List<AylaDevice>?,
        refreshRooms: Boolean
    ) {
        Log.d("HomeScreenActivity ", "fetchAllrooms: ")
        // Without internet the cached room metadata is read after a 3 second delay; with none
        // cached yet there are no rooms.
        if (!CommonFunc.internetIsConnected(this)) {
            try {
                // Handler() binds to the main looper here, so the delayed block runs on the UI
                // thread.
                Handler().postDelayed({
                    run {
                        val gson = Gson()
                        val usermetadataresponse =
                            AylaCache(AylaNetworks.sharedInstance().getSessionManager("WiserSession")).getData(
                                CommonFunc.ROOM_USER_METADATA
                            )
                        val response = gson.fromJson(
                            usermetadataresponse,
                            Array<AylaDatum>::class.java
                        ) ?: arrayOf()
                        responseRoom = response
                        resdeviceList = deviceList
                        for (dev in resdeviceList!!) {
                            Log.e(
                                "HomeScreenActivity ",
                                "fetchDeviceList ErrorListener " + dev?.deviceName + " isOnline " + dev?.isOnline
                            )
                        }
                        // Tabs are rebuilt only while "All" is selected, so an open room tab keeps
                        // its position.
                        if (tab_position == 0) {
                            addTabs(response, deviceList)
                        }
                        try {
                            Log.d(
                                "HomeScreenActivity ",
                                "fetchAllrooms: tab_position deviceList ${deviceList?.size} responseRoom : ${responseRoom?.size}"
                            )
                            selectedSchedule?.onSchedulefetchcallback(deviceList)
                            if (selectedRoom != null) {
                                selectedRoom!!.onRoomfetchcallback(
                                    "B",
                                    deviceList,
                                    responseRoom!!,
                                    tab_position,
                                    tab_name
                                )
                            }
                        } catch (ex: Exception) {
                        }
                    }
                }, 3000)
            } catch (ex1: Exception) {
            }
        } else {
            AylaNetworks.sharedInstance().getSessionManager("WiserSession")
                .fetchAylaDatums(
                    object : Response.Listener<Array<AylaDatum>> {
                        // Each non-order datum maps a room key to a comma list of device DSNs; the
                        // list is rebuilt from devices still present and, when refreshRooms is set,
                        // written back to the server.
                        override fun onResponse(response: Array<AylaDatum>) {
                            // A non-RoomOrder datum keeps only the DSNs of devices still present.
                            // For a value "D1,D2," where only device D1 exists, dsns becomes
                            // "D1,"; with refreshRooms true that value is written back through
                            // reFreshDeviceFromRooms.
                            var splitRoom = response
                            var roomName: Array<String>? = null
                            var count = 0
                            Log.e("HomeScreenActivity ", "fetchAylaDatums roomName " + splitRoom.size)
                            for (d1 in splitRoom) {
                                if (d1?.key.equals("RoomOrder")) {
                                    val roomOrder = d1.value
                                    roomName = roomOrder.split(",").toTypedArray()
                                } else {
                                    var dsns = ""
                                    for (dev in deviceList!!) {
                                        if (d1.value != "" && d1.value.contains("${dev?.dsn}")) {
                                            dsns = "${dsns}${dev?.dsn},"
                                        }
                                    }
                                    Log.d(
                                        "HomeScreenActivity ",
                                        "fetchAllrooms: aa : D :" + d1.value + " newDSNs :" + dsns + " aTemp :" + refreshRooms
                                    )
                                    if (refreshRooms) {
                                        reFreshDeviceFromRooms(d1, dsns)
                                    }
                                }
                            }
                            // Gathers a copy of each room datum in RoomOrder sequence, taking only
                            // the first match per name because of the break.
                            val roomsData = RoomsData()
                            if (roomName != null) {
                                for (roomName_item in roomName) {
                                    for (d1 in splitRoom) {
                                        try {
                                            if (!d1?.key.equals("RoomOrder")) {
                                                if (roomName_item.equals(d1.key))
                                                {
                                                    Log.d(
                                                        "HomeScreenActivity ",
                                                        "fetchAllrooms d1?.key : " + d1.key + " roomName :" + roomName_item + "" +
                                                                " d1.value :" + d1.value
                                                    )
                                                    // A new AylaDatum is built from key and value, and
                                                    // the timestamps are copied over separately.
                                                    aylaDatum = d1.value?.let {
                                                        AylaDatum(
                                                            d1.key,
                                                            it
                                                        )
                                                    }
                                                    aylaDatum?.createdAt = d1.createdAt
                                                    aylaDatum?.updatedAt = d1.updatedAt
                                                    roomsData.shuffList.add(aylaDatum!!)
                                                    break
                                                }
                                            }
                                        } catch (ex: Exception) {
                                            Log.e("HomeScreenActivity ", "splitRoom Exception $ex")
                                        }
                                    }
                                }
                            }
                            for (d1 in roomsData.shuffList) {
                                count++
                            }
                            // Kept for onCallreorderroom, which rebuilds the tabs from this pair
                            // without fetching again.
                            responseRoom = splitRoom
                            resdeviceList = deviceList
                            if (tab_position == 0) {
                                addTabs(splitRoom, deviceList)
                            }
                            try {
                                val gson = Gson()
                                // The raw response is saved as JSON under ROOM_USER_METADATA, the
                                // copy that the offline and DNS-failure paths read back; a failed
                                // save is ignored.
                                val user_metaData = gson.toJson(response)
                                AylaCache(AylaNetworks.sharedInstance().getSessionManager("WiserSession")).save(
                                    CommonFunc.ROOM_USER_METADATA,
                                    user_metaData
                                )
                            } catch (ex: Exception) {
                            }
                            selectedSchedule?.onSchedulefetchcallback(deviceList)
                            // With no device the room callback still runs, so the home tab
                            // shows its add-device prompt.
                            if (deviceList != null) {
                                if (selectedRoom != null) {
                                    selectedRoom!!.onRoomfetchcallback(
                                        "C" + deviceList.size + "  deviceList :" + response.size,
                                        deviceList,
                                        response,
                                        tab_position,
                                        tab_name
                                    )
                                }
                            }
                        }
                    },
                    object : ErrorListener {
                        // An unresolved host name is handled like being offline, but at once:
                        // cached datums rebuild the tabs and feed the callbacks. Error
                        // classification follows for every error.
                        override fun onErrorResponse(error: AylaError) {
                            if (error!!.toString()
                                    .contains("No address associated with hostname")
                            ) {
                                val gson = Gson()
                                val usermetadataresponse =
                                    AylaCache(AylaNetworks.sharedInstance().getSessionManager("WiserSession")).getData(
                                        CommonFunc.ROOM_USER_METADATA
                                    )
                                val response = gson.fromJson(
                                    usermetadataresponse,
                                    Array<AylaDatum>::class.java
                                ) ?: arrayOf()
                                responseRoom = response
                                resdeviceList = deviceList
                                for (dev in resdeviceList!!) {
                                    Log.e(
                                        "HomeScreenActivity ",
                                        "fetchDeviceList ErrorListener ~~" + dev?.deviceName + " isOnline " + dev?.isOnline.toString()
                                    )
                                }
                                if (tab_position == 0) {
                                    addTabs(response, deviceList)
                                }
                                try {
                                    Log.d(
                                        "HomeScreenActivity ",
                                        "fetchAllrooms: tab_position deviceList error${deviceList?.size} responseRoom : ${responseRoom?.size}"
                                    )
                                    selectedSchedule?.onSchedulefetchcallback(deviceList)
                                    if (selectedRoom != null) {
                                        selectedRoom!!.onRoomfetchcallback(
                                            "D",
                                            deviceList,
                                            responseRoom!!,
                                            tab_position,
                                            tab_name
                                        )
                                    }
                                } catch (ex: Exception) {
                                }
                            }
                            if (AccessController.getContext() == null) {
                                return
                            }
                            // For an AuthError, detailMessage is parsed as JSON of the form
                            // {"error":{"code":"401"}}; a code of "401" logs the user out with the
                            // authorization-failed message. Any parse failure is ignored.
                            if (error is AuthError ) {
                                try {
                                    val erroResponse = error?.detailMessage.toString()
                                    val tokenObject = JSONObject(erroResponse)
                                    val error = tokenObject.getJSONObject("error")
                                    if (JSONObject(error.toString()).getString("code")
                                            .toString() == "401"
                                    ) {
                                        Log.e(
                                            "HomeScreenActivity ",
                                            "fetchAllrooms code : " + JSONObject(error.toString()).getString(
                                                "code"
                                            )
                                        )
                                        CommonFunc.logout(this@HomeScreenActivity, resources.getString(
                                            R.string.authorization_fail
                                        ))
                                    }
                                } catch (ex1: Exception) {
                                }
                            } else if (error is ServerError && error.serverResponseCode == 422 )
                            {
                                Log.e(
                                    "HomeScreenActivity ",
                                    "fetchAllrooms: ServerError :${error.serverResponseCode}"
                                )
                            }
                            else
                            {
                                Log.e(
                                    "HomeScreenActivity ",
                                    "fetchAllrooms: else :${error?.getErrorType()}"
                                )
                            }

                            // A timeout shows the error popup only while connected and while
                            // reqTimeoutflag is true, that is between refreshDeviceState in
                            // onResume and onPause; otherwise a toast about the connection is
                            // shown.
                            if (error?.localizedMessage.equals("Request timed out")) {
                                if (CommonFunc.internetIsConnected(applicationContext) && reqTimeoutflag == true) {
                                    CommonFunc.errorpopup(
                                        this@HomeScreenActivity,
                                        "",
                                        resources.getString(R.string.request_timeout)
                                    )
                                }
                                else {
                                    Toast.makeText(
                                        this@HomeScreenActivity,
                                        resources.getString(R.string.Internet_issue_msg),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    })
        }
    }


    /**
     * Registers this activity with the session's device manager so deviceListChanged and the other
     * manager callbacks arrive. It is called from onStart, and a missing session is ignored.
     */
    protected fun startListening() {
        try {
            val sessionManager = AylaNetworks.sharedInstance().getSessionManager(sessionName);
            val mDeviceManager = sessionManager.getDeviceManager();
            mDeviceManager.addListener(this);
        } catch (e: Exception) {
        }
    }


    override fun onStart() {
        super.onStart()
        startListening()
    }

    /**
     * refreshDeviceState runs first, then the blur overlay that onPause may have shown is hidden.
     */
    override fun onResume() {
        super.onResume()
        refreshDeviceState()
        val blurView = findViewById<BlurView>(R.id.blurView)
        if(blurView!=null) {
            blurView.visibility = View.GONE
        }
        currentActivityName = "HomeScreenActivity"
        Log.d(
            "HomeScreenActivity ",
            "onResume: call"
        )
    }

    /**
     * The overlay is shown 500 ms after pausing, but only when reqTimeoutflag was set by a resume.
     * The flag is then cleared, which also stops timeout popups while the activity is in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        if (reqTimeoutflag!!) {
            Handler().postDelayed({
                run {
                    Log.d(
                        "HomeScreenActivity ",
                        "onPause: call"
                    )
                    val blurView = findViewById<BlurView>(R.id.blurView)
                    if(blurView!=null) {
                        blurView.visibility = View.VISIBLE
                    }
                }
            }, 500)
        }
        reqTimeoutflag = false
    }

    /**
     * A pending onboarding success or refreshHomeScreen request triggers one device refetch; both
     * flags are cleared first so the next resume does not repeat it. A location lookup follows
     * when the location settings dialog stored format_update "true" or app_open_status is set, and
     * both are cleared.
     */
    private fun refreshDeviceState() {
        Log.d("HomeScreenActivity ", "refreshDeviceState: CommonFunc.app_open_status : $app_open_status")
        developerOptionFlag = 0
        reqTimeoutflag = true
        if (DeviceHomeActivity.onboardingsuccess == true || refreshHomeScreen == true) {
            DeviceHomeActivity.onboardingsuccess = false
            refreshHomeScreen = false
            fetchDeviceList(true, "6")
        }
        DeviceControlActivity.roomName = ""
        if (getstringvaluefromkey(this, "format_update") == "true" || app_open_status) {
            setvalueAgainstKey(this, "format_update", "false")
            Log.d("HomeScreenActivity ", "refreshDeviceState: getCurrentLocation 1")
            locationFlag = true
            getCurrentLocation()
            app_open_status = false
        }
    }

    /**
     * Stops the weather chain and removes this activity from the device manager, from every device
     * it currently holds and from location updates, so no callback reaches the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopRepeatingTask()
        val deviceManager = AylaNetworks.sharedInstance().getSessionManager(sessionName)?.deviceManager
        deviceManager?.removeListener(this)
        deviceManager?.devices?.forEach { it.removeListener(this) }
        registeredLocationListener?.let { (getSystemService(LOCATION_SERVICE) as LocationManager?)?.removeUpdates(it) }
    }

    fun setOnRoomSelected(selectedRoom: RoomInterface) {
        this.selectedRoom = selectedRoom
    }

    fun setOnScheduleSelected(selectedSchedule: ScheduleInterface) {
        this.selectedSchedule = selectedSchedule
    }

    fun setOnRearrangeSelected(rearrangeRoom: RearrangeRoomInterface)
    {
        this.rearrangeRoom = rearrangeRoom
    }

    /**
     * Receives the current room datums when reordering starts.
     */
    interface RearrangeRoomInterface {
        fun onRearrangecallback(
            responseRoom: Array<AylaDatum>
        )
    }


    /**
     * source carries a caller tag built in this class ("A" to "D", with sizes in some cases);
     * tabposition and tabname describe the tab whose rooms should be shown.
     */
    interface RoomInterface {
        fun onRoomfetchcallback(
            source: String,
            deviceList: List<AylaDevice>?,
            responseRoom: Array<AylaDatum>,
            tabposition: Int?,
            tabname : String
        )
    }

    /**
     * Saves the reordered room list as the RoomOrder datum, using roomOrderText after
     * CommonFunc.removeDuplicateVal. The text "null" is treated like no value. On success it hides
     * Done and goes back; on failure it also refetches devices, so the tabs come back in step with
     * the server.
     */
    fun updateAylaDatum() {
        if (roomOrderText != null && roomOrderText != "null") {
            // Pending empty room keys are appended to roomOrder and the buffer is emptied, so they
            // are added once.
            if (CommonFunc.removeDuplicateVal(emptyRoomKeys.toString()) != "") {
                roomOrder = roomOrderText + "," + emptyRoomKeys.toString()
                emptyRoomKeys = StringBuilder()
            }
            Log.e(
                "HomeScreenActivity ",
                "updateDatum response if: " + CommonFunc.removeDuplicateVal(roomOrderText!!)
            )
            AylaNetworks.sharedInstance().getSessionManager("WiserSession").updateDatum("RoomOrder", CommonFunc.removeDuplicateVal(roomOrderText!!),
                object : Response.Listener<AylaDatum> {
                    override fun onResponse(response: AylaDatum) {
                        txtDone?.setVisibility(View.INVISIBLE)
                        onBackPressed()
                        Log.e("HomeScreenActivity ", "updateDatum response ")
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(error: AylaError) {
                        // An unresolved host name shows the connection error popup before the
                        // shared failure handling below.
                        if (error.toString().contains("No address associated with hostname")) {
                            CommonFunc.errorpopup(this@HomeScreenActivity, "", resources.getString(R.string.Internet_issue_msg) )
                        }
                        if (AccessController.getContext() == null) {
                            return
                        }
                        if (error is AuthError) {
                        } else if (error is ServerError && error.serverResponseCode == 422) {
                        }
                        txtDone?.setVisibility(View.INVISIBLE)
                        onBackPressed()
                        fetchDeviceList(true, "7")
                        Log.e("HomeScreenActivity ", "updateDatum Failure ")
                    }
                }
            )
        } else {
            txtDone?.setVisibility(View.INVISIBLE)
            onBackPressed()
            Log.e("HomeScreenActivity ", "updateDatum response else: $roomOrderText")
        }
    }

    /**
     * Shows Done, gives the last datums to the reorder fragment and rebuilds the tabs. Nothing
     * happens if no room fetch has finished yet.
     */
    override fun onCallreorderroom() {
        txtDone?.setVisibility(View.VISIBLE)
        if (responseRoom != null) {
            rearrangeRoom?.onRearrangecallback(responseRoom!!)
            addTabs(responseRoom!!, resdeviceList)
        }
    }

    /**
     * showHomeHeader false hides the weather header, the reorder label and the tabs, then resets
     * itself, so the hide lasts only until the next onActionbarUI call that finds it true.
     */
    fun visibiltyHomeHeader() {
        if (showHomeHeader == false) {
            imgCloud?.visibility = View.GONE
            txtCelcius?.visibility = View.GONE
            txtcelcius1?.visibility = View.GONE
            txtLocation?.visibility = View.GONE
            view1?.visibility = View.GONE
            txtReorder?.visibility = View.GONE
            txtSunsetsVal?.visibility = View.GONE
            txtEclVal?.visibility = View.GONE
            imgSunrise?.visibility = View.GONE
            imgSunsets?.visibility = View.GONE
            tabLayout?.visibility = View.GONE
            ConsHeader?.visibility = View.GONE
            showHomeHeader = true
        } else {
            imgCloud?.visibility = View.VISIBLE
            txtCelcius?.visibility = View.VISIBLE
            txtcelcius1?.visibility = View.VISIBLE
            txtLocation?.visibility = View.VISIBLE
            view1?.visibility = View.VISIBLE
            txtReorder?.visibility = View.VISIBLE
            txtSunsetsVal?.visibility = View.VISIBLE
            txtEclVal?.visibility = View.VISIBLE
            imgSunrise?.visibility = View.VISIBLE
            imgSunsets?.visibility = View.VISIBLE
            tabLayout?.visibility = View.VISIBLE
            ConsHeader?.visibility = View.VISIBLE
        }
    }

    /**
     * Process-wide state shared with other screens. It outlives any single activity instance, so
     * values set here remain when the activity is recreated.
     */
    companion object {
        /**
         * Reading it before another class assigns it throws UninitializedPropertyAccessException.
         */
        internal lateinit var roomViewModel: RoomViewModel
        var addressArray:HashMap<String, String>? = null


        /**
         * Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
         * + 0.5 = 5.0, so 5 px.
         */
        fun dip2px(dpValue: Float): Int {
            // The display density of the system's resources; no activity is needed.
            val scale = Resources.getSystem().displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }

        /**
         * Cleared whenever the settings button is tapped.
         */
        var aylaUserObj: AylaUser? = null
        var currentActivityName = ""
        /**
         * Other screens set it to ask for one device refetch on the next onResume.
         */
        var refreshHomeScreen: Boolean? = false

        var locationUpdateMsg: String? = ""
        var locationUpdateText: String? = ""
        var mapViewFull: Boolean? = true
        /**
         * While it is true, back shows a confirmation dialog, and the dialog's OK clears it.
         */
        var isCurrentLocation: Boolean? = false
        var city:String?=""
        /**
         * zip and country drive the zip weather lookup in getLastLocation; city is the fallback
         * query when the zip lookup fails.
         */
        var zip:String?=""
        var country:String? = ""
        var email: String? = ""
        var first_name: String?= ""
        var lastName: String? = ""
        /**
         * True from refreshDeviceState on resume until onPause; it allows the timeout popup and
         * the delayed blur.
         */
        var reqTimeoutflag: Boolean? = false
    }



    override fun deviceManagerInitComplete(deviceFailures: MutableMap<String, AylaError>?) {
    }

    override fun deviceManagerInitFailure(err: AylaError?, failureState: AylaDeviceManager.DeviceManagerState?) {
        Log.d("HomeScreenActivity ", "deviceManagerInitFailure: ")
    }

    /**
     * Only a null change triggers a refetch; a non-null change is only logged.
     */
    override fun deviceListChanged(change: ListChange?) {
        Log.d("HomeScreenActivity ", "deviceListChanged: change : " + change )
        if(change == null)
        {
            fetchDeviceList(true, "9")
        }
    }

    override fun deviceManagerError(err: AylaError?) {
        Log.d("HomeScreenActivity ", "deviceManagerError: error :" + err )
    }

    override fun deviceManagerStateChanged(oldState: AylaDeviceManager.DeviceManagerState?, newState: AylaDeviceManager.DeviceManagerState?) {
        Log.d("HomeScreenActivity ", "deviceManagerStateChanged: ")
    }

    /**
     * Invoked from the room list adapter; it refreshes devices and rooms.
     */
    override fun deviceChangeLister() {
        Log.e("HomeScreenActivity ", "Callbacks deviceChangeLister")
        fetchDeviceList(true, "8")
    }

    override fun deviceChanged(p0: AylaDevice?, p1: Change?) {
        Log.e("HomeScreenActivity ", "Callbacks deviceChangeLister1 ${RoomListAdapter.flagTouch}  change : $p1 ~~ device : ${p0?.isOnline}  Power : ${p0?.getProperty("Power")?.value}")
        // Changes whose text contains "changedValue:null" are skipped. Any other change refetches
        // and sends the "ON_DEVICE_STATE_CHANGE" broadcast with VALUE "DeviceControlActivity" for
        // receivers registered elsewhere.
        if (p1.toString().contains("changedValue:null")) {

        } else {
            fetchDeviceList(true, "10")
            Log.e("HomeScreenActivity ", "Callbacks deviceChangeLister1 2${RoomListAdapter.flagTouch}  change : $p1 ~~ device : $p0")
            val i = Intent("ON_DEVICE_STATE_CHANGE")
            i.putExtra("VALUE", "DeviceControlActivity")
            sendBroadcast(i)
        }
    }

    override fun deviceError(p0: AylaDevice?, p1: AylaError?) {
    }

    override fun deviceLanStateChanged(changedDevice: AylaDevice?, currentState: Boolean, error: AylaError?) {
        Log.d("HomeScreenActivity ", "deviceLanStateChanged: " + currentState)
    }

    /**
     * seconds is a Unix time in seconds, multiplied by 1000 for the Calendar, which uses the
     * default time zone. With "12h", 18:05 local time becomes "06:05 PM"; any other type gives
     * "18:05 " with the trailing space from the pattern.
     */
    private fun getTime( seconds: Long, type: String?): String{
        var fullTime:String=""
        val calendar: Calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = seconds * 1000
        if("12h"==type)
        {
            fullTime =android.text.format.DateFormat.format("hh:mm a", calendar).toString().uppercase()
        }
        else
        {
            fullTime = android.text.format.DateFormat.format("HH:mm ", calendar).toString()
        }
        return fullTime
    }
    /**
     * Gets the current weather from one of three lookups, chosen by which argument is non-empty:
     * latitude and longitude, zip as "zip,code", or a city name in q. Unit and time format default
     * to Imperial and 12h, and those defaults are also stored. A reply of 200 fills the header and
     * stores sunrise and sunset.
     */
    fun getCurrentWeatherData(lat: String, lon: String, zip: String,q: String) {
        var unit = getstringvaluefromkey(this@HomeScreenActivity, "unit")
        var timeFormat = getstringvaluefromkey(this@HomeScreenActivity, "time_format")
        if(unit == null || unit == "") {
            setvalueAgainstKey(this@HomeScreenActivity, "unit", "Imperial")
            unit = "Imperial"
        }
        if(timeFormat == null || timeFormat == "") {
            setvalueAgainstKey(this@HomeScreenActivity, "time_format", "12h")
            timeFormat = "12h"
        }
       // A new Retrofit is built on every call; the main executor delivers callbacks on the UI
       // thread, where the header views are updated.
       val retrofit: Retrofit? = Retrofit.Builder()
            .baseUrl(CommonFunc.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .build()
        val service = retrofit?.create(WeatherService::class.java)
        val call = service?.getCurrentWeatherData(lat, lon, CommonFunc.appId, unit!!, zip, q)
        call?.enqueue(object : Callback<WeatherResponse?> {
            override fun onResponse(
                call: Call<WeatherResponse?>,
                response1: retrofit2.Response<WeatherResponse?>
            ) {
                Log.d("HomeScreenActivity ", "onResponse: call : " )
                // Only HTTP 200 fills the header: sunset goes into txtSunsetsVal, sunrise into
                // txtEclVal, and both are saved as epoch seconds in text form.
                if(response1!=null&&response1.code()==200) {
                    Log.d("HomeScreenActivity ", "onResponse:response : " + (response1?.body()).toString())
                    val response = response1?.body()!!
                    val intcelcius = response?.main?.temp?.toInt()
                    txtCelcius?.text = intcelcius.toString()
                    txtLocation?.text = response?.name.toString()
                    txtSunsetsVal?.text = getTime(response?.sys?.sunset!!, timeFormat)
                    txtEclVal?.text = getTime(response?.sys?.sunrise!!, timeFormat)
                    setvalueAgainstKey(this@HomeScreenActivity, "sunset", response?.sys?.sunset!!.toString())
                    setvalueAgainstKey(this@HomeScreenActivity, "sunrise", response?.sys?.sunrise!!.toString())
                } else{
                    // Fallback chain on a non-200 reply: a failed zip lookup retries by city name,
                    // and a failed city lookup falls back to device location without the zip
                    // shortcut; a failed location lookup ends the chain.
                    if(q!=""){
                        Log.d("HomeScreenActivity ", "onResponse: long")
                        // For example, zip "12345,cc" fails, the city query runs, and if that also
                        // fails getLastLocation(false) uses device coordinates even though a zip
                        // is stored.
                        getLastLocation(false)
                    }else if(zip!="" && !city.isNullOrEmpty()){
                        Log.d("HomeScreenActivity ", "onResponse: city")
                        app_open_status = false
                        getCurrentWeatherData("", "", "", city.toString())
                    }
                }
            }
            // Network failures are only logged and start no fallback lookup.
            override fun onFailure(call: Call<WeatherResponse?>, t: Throwable) {
                Log.d("HomeScreenActivity ", "onFailure: WeatherResponse")
            }
        })
    }

    /**
     * Receives the filtered device list after each room fetch, or null when the manager returned
     * none.
     */
    interface ScheduleInterface {
        fun onSchedulefetchcallback(
            deviceList: List<AylaDevice>?
        )
    }

    /**
     * Handles request code 1 from getLastLocation. Whenever any result is returned, granted or
     * not, getLastLocation runs again; with the permission still missing, neverAskAgainSelected
     * then chooses between asking again and the settings message. An empty result array leaves
     * things as they are.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Remembers that the rationale was due, which neverAskAgainSelected compares with.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE).edit()
                    .putBoolean(Manifest.permission.ACCESS_COARSE_LOCATION, true).apply()
            }
            if (grantResults.size > 0) {
                Log.d("HomeScreenActivity ", "onRequestPermissionsResult: grantResults :" + grantResults.size)
                getLastLocation(true)
            }
        }
    }

}
