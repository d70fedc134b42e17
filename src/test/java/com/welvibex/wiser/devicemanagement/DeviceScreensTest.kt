/*
 * Drives the device-management screens under Robolectric against an in-memory cloud: each test
 * resets the cloud, signs a user in with owned devices and user datums through the Devices
 * helpers, opens a screen, taps its views, then checks both the texts shown and the values written
 * back to the cloud. Devices finds a view by its exact text after forcing a layout, climbs from
 * that view to its list row, and opens whatever activity a screen started, using that same intent,
 * so a test walks from the list to details to sub-screens as the app does. back pauses and resumes
 * a kept controller to play the return to a screen below. owned must run before device, since
 * device looks the serial up in the signed-in session.
 */
package com.welvibex.wiser.devicemanagement

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.devicemanagement.devicedetails.DeviceDetailsActivity
import com.welvibex.wiser.ui.devicemanagement.devicedetails.UpdateRoomName
import com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon.SelectDeviceIconActivity
import com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange.DeviceSSIDChange
import com.welvibex.wiser.ui.devicemanagement.devicelist.DeviceListActivity
import com.welvibex.wiser.ui.devicemanagement.ramp.RampUpDown
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.schedule.manageschedule.ManageScheduleActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.time.Duration

/** Test helpers for the device screens: a signed-in user with stand-in devices, rows, dialogs. */
internal object Devices {
    const val EMAIL = "ann@example.com"
    /**
     * Each serial has its own device type and comes back with a fixed name: SWITCH as Smart
     * Switch, DIMMER as Smart Dimmer, OUTLET as Smart Outlet and PLUG as Smart Plug-in Outlet, as
     * the device-list test below shows.
     */
    const val SWITCH = "WX0000000001"
    const val DIMMER = "WX0000000002"
    const val OUTLET = "WX0000000003"
    const val PLUG = "WX0000000004"

    /**
     * The session is looked up by name on every read rather than held, so after a reset and a new
     * sign-in it is the current one; the !! fails the test when no session has that name.
     */
    val session get() = AylaNetworks.sharedInstance().getSessionManager("WiserSession")!!

    /**
     * Order is online, then sign-in, then registering each serial to that account; with no serials
     * the user is signed in with no devices.
     */
    fun owned(vararg dsns: String) {
        Screens.online()
        Accounts.signedIn(EMAIL)
        dsns.forEach { InMemoryCloud.registerDevice(EMAIL, it) }
    }

    /**
     * The !! fails the test when the session knows no device with this serial, for example before
     * owned or after the device is removed from the system.
     */
    fun device(dsn: String): AylaDevice = session.deviceManager.deviceWithDSN(dsn)!!

    /** Creates user datums (rooms, "RoomOrder") as earlier screens would have. */
    fun userDatums(vararg pairs: Pair<String, String>) = pairs.forEach { (key, value) ->
        session.createDatum(key, value, {}, { throw AssertionError(it.toString()) })
        Screens.idle()
    }

    fun userDatums(): Map<String, String> {
        var all: Array<AylaDatum>? = null
        // The success callback fills all; the !! after idle fails the test if it never ran, and
        // the result maps each room key to its comma-joined serials, such as Living_Room to the
        // dimmer's serial.
        session.fetchAylaDatums({ all = it }, { throw AssertionError(it.toString()) })
        Screens.idle()
        return all!!.associate { it.key to it.value }
    }

    fun deviceDatum(dsn: String, key: String): String? {
        var value: String? = null
        // The error callback is empty, so a failed fetch, or one that has not called back by the
        // time idle returns, gives null instead of failing.
        device(dsn).fetchAylaDatum(key, { value = it.value }, {})
        Screens.idle()
        return value
    }

    /**
     * The !! fails the test for a property name the device does not have.
     */
    fun value(dsn: String, property: String): Any? = device(dsn).getProperty(property)!!.value

    /** The view inside root that shows this text, laid out first so recycled lists have rows. */
    fun find(root: View, text: String): View {
        // The root is measured at an exact 1080 by 4000 pixels, so the layout does not depend on
        // any screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 4000)
        // The error lists every text in root, so a failure shows what was on screen instead.
        return findIn(root, text) ?: error("No view shows \"$text\" in ${Screens.texts(root)}")
    }

    /**
     * Depth-first, children in index order, so the first view in that order whose whole text
     * equals the given text wins; a partial match does not count.
     */
    private fun findIn(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findIn(v.getChildAt(it), text) }
        else -> null
    }

    /** The row of a list that holds the view showing this text. */
    fun row(root: View, text: String): View {
        var v = find(root, text)
        // Climbs until the parent's simple class name is RecyclerView, so the list's direct child,
        // which is the row, is returned; a view outside any RecyclerView climbs to the top, where
        // the cast of a non-View parent fails.
        while ((v.parent as? View)?.javaClass?.simpleName != "RecyclerView") v = v.parent as View
        return v
    }

    /**
     * The dialog shown last may already be closed, which is why tests check isShowing on it.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): ActivityController<T> {
        // setup() takes the activity through create, start, post-create, resume and visible; a
        // null intent leaves Robolectric to build a default one.
        val controller = Robolectric.buildActivity(screen, intent).setup()
        Screens.idle()
        return controller
    }

    /** The screen that from started last, with its controller, to come back to it later. */
    @Suppress("UNCHECKED_CAST")
    fun follow(from: Activity): ActivityController<Activity> {
        // Idle first, so a start posted to the main thread has happened before the queue is read.
        Screens.idle()
        // nextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        val intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started no screen")
        // The class is loaded from the intent's component, and the same intent is passed on, so
        // its extras reach the new screen.
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Back from another screen: Android pauses and resumes the screen below. */
    fun back(to: ActivityController<*>) {
        // Pause then resume only, with no stop, so code in onResume runs again; this is how the
        // details screen shows a room or icon changed on a screen that has finished.
        to.pause().resume()
        Screens.idle()
    }

    fun <T : View> view(activity: Activity, id: Int): T = activity.findViewById(id)
}

@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun emptyCloud() {
        // Before each test the cloud is emptied and DeviceHomeActivity's static set-up fields are
        // cleared, so nothing left by an earlier test carries over.
        InMemoryCloud.reset()
        DeviceHomeActivity._setup = null
        DeviceHomeActivity._setupController = null
    }

    /** Settings → devices: the list, then a dimmer's details, the way DeviceListActivity opens them. */
    private fun details(dsn: String): ActivityController<Activity> {
        val list = Screens.launch(DeviceListActivity::class.java)
        // The row is found by the device's name in the cloud, so the device must already be owned;
        // the click starts the details screen, which follow then opens.
        Devices.row(list.window.decorView, Devices.device(dsn).deviceName).performClick()
        return Devices.follow(list)
    }

    @Test
    fun deviceListGroupsByTypeAndOpensDetailsOrAdding() {
        Devices.owned(Devices.PLUG, Devices.DIMMER, Devices.OUTLET, Devices.SWITCH)
        // Only the dimmer gets a room: each row shows the device name, then its room, so
        // Living_Room is shown as Living Room and each device in no room datum shows Others.
        Devices.userDatums("Living_Room" to Devices.DIMMER, "RoomOrder" to "Living_Room")
        val list = Screens.launch(DeviceListActivity::class.java)
        // Called for its layout pass and to fail early when the header is missing; the texts are
        // then sliced from Switches to the end, so anything above the list is ignored.
        Devices.find(list.window.decorView, "Switches")
        val texts = Screens.texts(list)
        // Groups come in the order switches, dimmers, outlets, plug-in outlets, though the devices
        // were owned in another order.
        assertEquals(listOf("Switches", "Smart Switch", "Others", "Dimmers", "Smart Dimmer", "Living Room",
            "Outlets", "Smart Outlet", "Others", "Plug-in Outlets", "Smart Plug-in Outlet", "Others"),
            texts.subList(texts.indexOf("Switches"), texts.size))

        list.findViewById<View>(R.id.img_add_device).performClick()
        // Reading this intent takes it off the queue, so the details intent started by the row tap
        // below is the next one.
        val add = shadowOf(list).nextStartedActivity
        assertEquals(DeviceHomeActivity::class.java.name, add.component!!.className)
        assertEquals("DeviceListActivity", add.getStringExtra("from"))

        Devices.row(list.window.decorView, "Smart Dimmer").performClick()
        val details = Screens.next(list)
        assertTrue(details is DeviceDetailsActivity)
        assertEquals("Smart Dimmer", Devices.view<TextView>(details, R.id.txtDeviceName).text.toString())
        assertEquals("Living Room", Devices.view<TextView>(details, R.id.txtRoomName).text.toString())
    }

    @Test
    fun controlSwitchesDimsShowsEnergyRefreshesAndKeepsTheTimerAlive() {
        Devices.owned(Devices.DIMMER)
        // 3 kW for 20 minutes of 15-second samples: 1 Wh.
        repeat(80) { InMemoryCloud.reportValue(Devices.DIMMER, "Power", 3000) }
        // DeviceIcon is Switch, which the screen shows as the device_switch_small drawable checked
        // below even though the intent's iconName is empty.
        Devices.device(Devices.DIMMER).createDatum("DeviceIcon", "Switch", {}, {})
        // The home screen is opened first and never closed, so it is still alive when the cloud
        // reports the switch-off further down.
        Devices.open(HomeScreenActivity::class.java)
        val dimmer = Devices.device(Devices.DIMMER)
        // As a tap on the home screen's device row opens it.
        DeviceControlActivity.aylaDevice = dimmer
        val control = Devices.open(DeviceControlActivity::class.java, Intent(app, DeviceControlActivity::class.java)
            .putExtra("iconName", "").putExtra("device", dimmer.deviceName).putExtra("oemModel", dimmer.oemModel))
        val screen = control.get()
        fun text(id: Int) = Devices.view<TextView>(screen, id).text.toString()
        assertEquals("Smart Dimmer", text(R.id.txtTitle))
        // Reported power is shown in thousands: 3000 shows as 3 here, and 4500 later shows as 4.5.
        assertEquals("3", text(R.id.txtCurrentPower))
        assertEquals("0.01", text(R.id.txtPower))
        // Opening the screen alone has written ClientTimer as 60.
        assertEquals(60, Devices.value(Devices.DIMMER, "ClientTimer"))
        val icon = Devices.view<ImageView>(screen, R.id.imgTouchOnOff)
        assertEquals(R.drawable.device_switch_small, shadowOf(icon.drawable).createdFromResId)

        // One tap on the off device sets Switch to 1 and turns the hint into the turn-off wording.
        icon.performClick()
        Screens.idle()
        assertEquals(1, Devices.value(Devices.DIMMER, "Switch"))
        assertEquals("Tap to turn off", text(R.id.txtTabOnOff))

        val bar = Devices.view<SeekBar>(screen, R.id.seekBar)
        // Setting progress in code does not call onStopTrackingTouch, so the listener is called
        // directly, as a lifted finger would.
        bar.progress = 40
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        Screens.idle()
        assertEquals(40, Devices.value(Devices.DIMMER, "Level"))
        assertEquals("40%", text(R.id.txtTurnOnOff))
        // The test expects the latest dialog to be closed once the new level is saved.
        assertFalse(Devices.dialog().isShowing)

        // The device is switched off at its button: the home screen hears it and the screen follows.
        InMemoryCloud.reportValue(Devices.DIMMER, "Switch", 0)
        InMemoryCloud.reportValue(Devices.DIMMER, "Power", 4500)
        Screens.idle()
        assertEquals("Tap to turn on", text(R.id.txtTabOnOff))
        assertEquals("4.5", text(R.id.txtCurrentPower))

        Devices.view<View>(screen, R.id.txtmanageSchedule).performClick()
        // Only the intent is checked: the schedule screen is never opened, and the name travels in
        // the DeviceName extra.
        val schedules = shadowOf(screen).nextStartedActivity
        assertEquals(ManageScheduleActivity::class.java.name, schedules.component!!.className)
        assertEquals("Smart Dimmer", schedules.getStringExtra("DeviceName"))

        // Settings, then back: the ClientTimer is still written every 45 s while the screen shows.
        Devices.view<View>(screen, R.id.txtDevicesettings).performClick()
        // Paused by hand, as the platform would when settings covers this screen; back later
        // resumes it.
        control.pause()
        assertTrue(Devices.follow(screen).get() is DeviceDetailsActivity)
        Devices.back(control)
        // ClientTimer is zeroed, so the 60 read after the wait can only come from a fresh write.
        InMemoryCloud.reportValue(Devices.DIMMER, "ClientTimer", 0)
        // 46 s of main-looper time passes one whole 45 s period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
        assertEquals(60, Devices.value(Devices.DIMMER, "ClientTimer"))
    }

    @Test
    fun detailsShowTheDeviceAndRenameIt() {
        Devices.owned(Devices.DIMMER)
        Devices.userDatums("Living_Room" to Devices.DIMMER, "RoomOrder" to "Living_Room")
        Devices.device(Devices.DIMMER).createDatum("DeviceIcon", "Dimmer", {}, {})
        // Level 30 in the cloud puts the brightness bar at 30.
        InMemoryCloud.reportValue(Devices.DIMMER, "Level", 30)
        val screen = details(Devices.DIMMER).get()
        fun text(id: Int) = Devices.view<TextView>(screen, id).text.toString()
        assertEquals(listOf("Smart Dimmer", "HomeWiFi", "Living Room", "Dimmer"),
            listOf(text(R.id.txtDeviceName), text(R.id.tv_ssid), text(R.id.txtRoomName), text(R.id.txtdeviceIconName)))
        // The ramp row shows for a dimmer; the switch test below checks it is hidden.
        assertEquals(View.VISIBLE, Devices.view<View>(screen, R.id.conRamp).visibility)
        val brightness = Devices.view<SeekBar>(screen, R.id.sk_brightness)
        assertEquals(30, brightness.progress)
        brightness.progress = 55
        // As with the control screen, the stop-tracking callback is what writes the level, so it
        // is called by hand.
        shadowOf(brightness).onSeekBarChangeListener.onStopTrackingTouch(brightness)
        Screens.idle()
        assertEquals(55, Devices.value(Devices.DIMMER, "Level"))

        Devices.view<View>(screen, R.id.llUpdateName).performClick()
        val rename = Devices.dialog()
        rename.findViewById<EditText>(R.id.editdevicename).setText("Hall Light")
        // The update button writes the name both to the device and to the details text, and a
        // second dialog then reports success, which dialog() now returns.
        rename.findViewById<View>(R.id.txtupdatename).performClick()
        Screens.idle()
        assertEquals("Hall Light", Devices.device(Devices.DIMMER).deviceName)
        assertEquals("Hall Light", text(R.id.txtDeviceName))
        assertTrue(Screens.texts(Devices.dialog().window!!.decorView).contains("The device has been updated successfully."))
    }

    @Test
    fun detailsMoveTheDeviceToANewOrAnotherRoom() {
        Devices.owned(Devices.SWITCH, Devices.DIMMER)
        // A room datum holds the comma-joined serials of its devices and RoomOrder the room keys
        // in display order; Hall starts with no devices.
        Devices.userDatums("Living_Room" to "${Devices.SWITCH},${Devices.DIMMER}", "Hall" to "", "RoomOrder" to "Living_Room,Hall")
        val details = details(Devices.DIMMER)

        Devices.view<View>(details.get(), R.id.llEditRoom).performClick()
        var move = Devices.follow(details.get()).get() as UpdateRoomName
        // The tick marks the room the dimmer is in now.
        assertEquals(View.VISIBLE, Devices.row(move.window.decorView, "Living Room").findViewById<View>(R.id.imgTick).visibility)
        // A typed name makes a new room: the dimmer's serial is removed from Living_Room, leaving
        // the switch's serial and a trailing comma, Kitchen is appended to RoomOrder, and the
        // Kitchen datum holds the dimmer's serial.
        Devices.view<EditText>(move, R.id.editRoomname).setText("Kitchen")
        Devices.view<View>(move, R.id.btnSubmit).performClick()
        Screens.idle()
        assertTrue(move.isFinishing)
        assertEquals(mapOf("Living_Room" to "${Devices.SWITCH},", "Hall" to "", "RoomOrder" to "Living_Room,Hall,Kitchen",
            "Kitchen" to Devices.DIMMER), Devices.userDatums())
        Devices.back(details)
        assertEquals("Kitchen", Devices.view<TextView>(details.get(), R.id.txtRoomName).text.toString())

        Devices.view<View>(details.get(), R.id.llEditRoom).performClick()
        move = Devices.follow(details.get()).get() as UpdateRoomName
        // Tapping an existing room instead moves the device there: Kitchen is left as an empty
        // datum rather than deleted, and Hall gets the serial.
        Devices.row(move.window.decorView, "Hall").performClick()
        Screens.idle()
        Devices.view<View>(move, R.id.btnSubmit).performClick()
        Screens.idle()
        assertTrue(move.isFinishing)
        assertEquals("", Devices.userDatums()["Kitchen"])
        assertEquals(Devices.DIMMER, Devices.userDatums()["Hall"])
        Devices.back(details)
        assertEquals("Hall", Devices.view<TextView>(details.get(), R.id.txtRoomName).text.toString())
    }

    @Test
    fun detailsRemoveTheDeviceFromItsRoomThenFromTheSystem() {
        Devices.owned(Devices.SWITCH)
        Devices.userDatums("Hall" to Devices.SWITCH, "RoomOrder" to "Hall")
        var screen = details(Devices.SWITCH).get()
        // Removing the device from its room empties the Hall datum but keeps its key, and the same
        // details screen then shows Others.
        Devices.view<View>(screen, R.id.btnRemoveRoom).performClick()
        Devices.dialog().findViewById<View>(R.id.txtRemove).performClick()
        Screens.idle()
        assertEquals("", Devices.userDatums()["Hall"])
        assertEquals("Others", Devices.view<TextView>(screen, R.id.txtRoomName).text.toString())

        // The switch is put in Kitchen, so the removal from the system can be seen clearing its
        // room too.
        Devices.userDatums("Kitchen" to Devices.SWITCH)
        screen = details(Devices.SWITCH).get()
        Devices.view<View>(screen, R.id.btnRemoveSystem).performClick()
        // Removing from the system empties the room datum, puts the cloud device back in AP mode,
        // drops it from the session's device manager and starts the home screen.
        Devices.dialog().findViewById<View>(R.id.btn_remove).performClick()
        Screens.idle()
        assertEquals("", Devices.userDatums()["Kitchen"])
        assertTrue(InMemoryCloud.device(Devices.SWITCH).isApMode)
        assertEquals(null, Devices.session.deviceManager.deviceWithDSN(Devices.SWITCH))
        assertEquals(HomeScreenActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun detailsChangeTheIcon() {
        Devices.owned(Devices.OUTLET)
        Devices.device(Devices.OUTLET).createDatum("DeviceIcon", "Outlet", {}, {})
        val details = details(Devices.OUTLET)
        Devices.view<View>(details.get(), R.id.llDeviceIconEdit).performClick()
        val picker = Devices.follow(details.get()).get() as SelectDeviceIconActivity
        // The current DeviceIcon datum reaches the picker as its icon extra.
        assertEquals("Outlet", picker.intent.getStringExtra("icon"))

        Devices.row(picker.window.decorView, "Switch").performClick()
        // Going back after a new choice asks in a dialog; Cancel closes it and leaves the picker
        // open with the choice still made.
        picker.onBack(picker.window.decorView)
        Devices.dialog().findViewById<View>(R.id.txtCancel).performClick()
        assertFalse(Devices.dialog().isShowing)
        assertFalse(picker.isFinishing)

        // Next saves the choice as the DeviceIcon datum and finishes; the details screen shows it
        // once it is resumed.
        Devices.view<View>(picker, R.id.btnNext).performClick()
        Screens.idle()
        assertTrue(picker.isFinishing)
        assertEquals("Switch", Devices.deviceDatum(Devices.OUTLET, "DeviceIcon"))
        Devices.back(details)
        assertEquals("Switch", Devices.view<TextView>(details.get(), R.id.txtdeviceIconName).text.toString())
    }

    @Test
    fun detailsShowAndSaveTheDimmerRamp() {
        Devices.owned(Devices.DIMMER)
        // Only RampUp is reported, and RampDown shows as 0.
        InMemoryCloud.reportValue(Devices.DIMMER, "RampUp", 2)
        val details = details(Devices.DIMMER)
        Devices.view<View>(details.get(), R.id.imgRamp).performClick()
        val ramp = Devices.follow(details.get()).get() as RampUpDown
        assertEquals("2", Devices.view<EditText>(ramp, R.id.editRampUp).text.toString())
        assertEquals("0", Devices.view<EditText>(ramp, R.id.editRampDown).text.toString())

        Devices.view<EditText>(ramp, R.id.editRampUp).setText("5")
        Devices.view<EditText>(ramp, R.id.editRampDown).setText("3")
        // Save writes both fields as integers, 5 to RampUp and 3 to RampDown, then finishes the
        // ramp screen.
        Devices.view<View>(ramp, R.id.btnSaveRamp).performClick()
        Screens.idle()
        assertEquals(listOf(5, 3), listOf(Devices.value(Devices.DIMMER, "RampUp"), Devices.value(Devices.DIMMER, "RampDown")))
        assertTrue(ramp.isFinishing)
    }

    @Test
    fun reopenedRampShowsTheSavedTimesAndSendsAChangeBack() {
        Devices.owned(Devices.DIMMER)
        InMemoryCloud.reportValue(Devices.DIMMER, "RampUp", 3)
        val details = details(Devices.DIMMER)
        /** Opens the ramp screen, saves [up] as RampUp and gives the RampUp it showed first. */
        fun save(up: String): String {
            Devices.view<View>(details.get(), R.id.imgRamp).performClick()
            val ramp = Devices.follow(details.get()).get() as RampUpDown
            val shown = Devices.view<EditText>(ramp, R.id.editRampUp).text.toString()
            Devices.view<EditText>(ramp, R.id.editRampUp).setText(up)
            Devices.view<View>(ramp, R.id.btnSaveRamp).performClick()
            Screens.idle()
            return shown
        }
        // The first opening shows the reported 3 and saves 6; the second shows 6 and saves 3,
        // which ends in the cloud.
        assertEquals("3", save("6"))
        assertEquals("6", save("3"))
        assertEquals(3, Devices.value(Devices.DIMMER, "RampUp"))
    }

    @Test
    fun detailsOfASwitchShowNoDimmerRows() {
        Devices.owned(Devices.SWITCH)
        val screen = details(Devices.SWITCH).get()
        // A switch's details hide both the brightness row and the ramp row.
        assertEquals(listOf(View.GONE, View.GONE),
            listOf(R.id.condimmer, R.id.conRamp).map { Devices.view<View>(screen, it).visibility })
    }

    @Test
    fun detailsMoveTheDeviceToAnotherWifiNetwork() {
        Devices.owned(Devices.DIMMER)
        // What the device's set-up left on it: its access point's name and password.
        Devices.device(Devices.DIMMER).createDatum("DeviceSSIDName", "Wiser-000002", {}, {})
        Devices.device(Devices.DIMMER).createDatum("DeviceSSIDPassword", "", {}, {})
        // Granted before the details screen opens, since Android returns Wi-Fi scan results only
        // to an app with location permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val details = details(Devices.DIMMER)
        assertEquals("HomeWiFi", Devices.view<TextView>(details.get(), R.id.tv_ssid).text.toString())

        Devices.view<View>(details.get(), R.id.imgDeviceSsid).performClick()
        val change = Devices.follow(details.get()).get() as DeviceSSIDChange
        val wifi = app.getSystemService(WifiManager::class.java)
        // Three scanned networks with one BSSID and the same WPA2 capabilities, so only their
        // names differ.
        shadowOf(wifi).setScanResults(listOf("HomeWiFi", "Office5G", "Wiser-000002").map { name ->
            ScanResult().apply { SSID = name; BSSID = "02:00:00:00:01:00"; capabilities = "[WPA2-PSK-CCMP][ESS]" }
        })
        // The broadcast makes the screen read the scan results set just before.
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        Screens.idle()
        // The device's own access point, the name saved in DeviceSSIDName, is left out of the
        // list.
        assertFalse(Screens.texts(change).contains("Wiser-000002"))

        Devices.row(change.window.decorView, "Office5G").performClick()
        Screens.idle()
        Devices.dialog().findViewById<EditText>(R.id.editwifipwd).setText("office5gpass")
        Devices.dialog().findViewById<View>(R.id.txtJoin).performClick()
        Screens.idle()
        // The device was reset into its set-up mode; the app asks whether its access point is on.
        assertTrue(InMemoryCloud.device(Devices.DIMMER).isApMode)
        (Devices.dialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

        // Afterwards the device is online on Office5G, the new name is also saved as its WifiSSID
        // datum, a toast reports registration, and the change screen finishes.
        assertEquals("Office5G", Devices.device(Devices.DIMMER).ssid)
        assertTrue(Devices.device(Devices.DIMMER).isOnline)
        assertEquals("Office5G", Devices.deviceDatum(Devices.DIMMER, "WifiSSID"))
        assertEquals("The device has been registered.", ShadowToast.getTextOfLatestToast())
        assertTrue(change.isFinishing)
        Devices.back(details)
        assertEquals("Office5G", Devices.view<TextView>(details.get(), R.id.tv_ssid).text.toString())
    }
}
