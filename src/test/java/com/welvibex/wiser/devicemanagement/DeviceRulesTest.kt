/*
 * Robolectric tests for the device screens: rooms, properties per model, energy, error handling
 * and the rows of the device list. Each test starts from an emptied InMemoryCloud. It seeds
 * devices and user datums through Devices, then drives the list, details, room-move and control
 * screens, and checks the datums, dialogs and texts that result. Rooms are user datums that map a
 * room key to a comma-joined list of DSNs, and a "RoomOrder" datum joins the room keys. The
 * details and control helpers open screens the way a user reaches them, so each test needs only
 * its own data.
 */
package com.welvibex.wiser.devicemanagement

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.SplashScreenActivity
import com.welvibex.wiser.ui.WiserDeviceDetailProvider
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.devicemanagement.devicedetails.DeviceDetailsActivity
import com.welvibex.wiser.ui.devicemanagement.devicedetails.UpdateRoomName
import com.welvibex.wiser.ui.devicemanagement.devicelist.AdapterSectionRecycler
import com.welvibex.wiser.ui.devicemanagement.devicelist.Child
import com.welvibex.wiser.ui.devicemanagement.devicelist.DeviceListActivity
import com.welvibex.wiser.ui.devicemanagement.devicelist.SectionHeader
import com.welvibex.wiser.ui.login.LoginActivity

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeviceRulesTest {
    /**
     * A getter, so each use reads the application Robolectric built for the running test rather
     * than one kept from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test so devices and datums one test creates are not seen by the next.
     */
    @Before
    fun emptyCloud() = InMemoryCloud.reset()

    /**
     * Opens the device list and taps the row whose text is [name]; the list has to be launched
     * first, because the details screen is only reached from it.
     */
    private fun details(name: String): DeviceDetailsActivity {
        val list = Screens.launch(DeviceListActivity::class.java)
        Devices.row(list.window.decorView, name).performClick()
        return Screens.next(list) as DeviceDetailsActivity
    }

    /**
     * Opens the control screen for [dsn] the way the list would, with the device itself passed
     * through the static field and only names in the extras.
     */
    private fun control(dsn: String): DeviceControlActivity {
        val device = Devices.device(dsn)
        // Set before the launch, because the intent below carries only the device's name and
        // model, not the device object.
        DeviceControlActivity.aylaDevice = device
        return Screens.launch(DeviceControlActivity::class.java, Intent(app, DeviceControlActivity::class.java)
            .putExtra("iconName", "").putExtra("device", device.deviceName).putExtra("oemModel", device.oemModel))
    }

    // ---------------------------------------------------------------- rooms

    @Test
    fun roomUpkeepTakesOnlyThisDeviceOutOfEveryRoomThatListsIt() {
        // The dimmer is listed in two rooms and shares Living_Room with the switch, so the check
        // shows that the switch's entry and the room order are left alone.
        Devices.owned(Devices.SWITCH, Devices.DIMMER)
        Devices.userDatums("Living_Room" to "${Devices.DIMMER},${Devices.SWITCH}", "Hall" to Devices.DIMMER,
            "RoomOrder" to "Living_Room,Hall")
        val screen = details("Smart Dimmer")
        screen.findViewById<View>(R.id.btnRemoveRoom).performClick()
        Devices.dialog().findViewById<View>(R.id.txtRemove).performClick()
        Screens.idle()
        // Each datum is split into DSNs with empty pieces dropped, so the emptied Hall datum
        // ("".split(",") gives [""]) compares equal to an empty list.
        assertEquals(mapOf("Living_Room" to listOf(Devices.SWITCH), "Hall" to listOf(), "RoomOrder" to listOf("Living_Room", "Hall")),
            Devices.userDatums().mapValues { (_, dsns) -> dsns.split(",").filter { it.isNotEmpty() } })

        // Already in no room: nothing to remove, and the cloud is not asked.
        screen.findViewById<View>(R.id.btnRemoveRoom).performClick()
        // The second press finds the dimmer in no room and shows the not-in-any-room message
        // instead of the confirm dialog.
        assertTrue(Screens.texts(Devices.dialog().window!!.decorView).contains(app.getString(R.string.DeviceNotBelongToAnyRoom)))
    }

    @Test
    fun roomMoveStartsOnTheCurrentRoomAndRejectsReservedOrTakenNames() {
        Devices.owned(Devices.SWITCH)
        // The switch sits in Living_Room, so the move screen should open with that room already
        // selected.
        Devices.userDatums("Hall" to "", "Living_Room" to Devices.SWITCH, "RoomOrder" to "Hall,Living_Room")
        val details = details("Smart Switch")
        details.findViewById<View>(R.id.llEditRoom).performClick()
        val move = Screens.next(details) as UpdateRoomName
        // The datum key "Living_Room" is shown with a space as "Living Room", and the test waits
        // for that row before it checks the selection.
        Devices.find(move.window.decorView, "Living Room")
        assertEquals("Living Room", move.adapter!!.getSelected())

        val name = move.findViewById<EditText>(R.id.editRoomname)
        // Types a room name, submits it, lets posted work run and returns every text in the latest
        // dialog.
        fun submit(typed: String): List<String> {
            name.setText(typed)
            move.findViewById<View>(R.id.btnSubmit).performClick()
            Screens.idle()
            return Screens.texts(Devices.dialog().window!!.decorView)
        }
        // "hall" in lower case still counts as the existing "Hall", and the datums that follow
        // show that nothing was written.
        assertTrue(submit("hall").contains(app.getString(R.string.txt_room_already)))
        assertEquals(mapOf("Hall" to "", "Living_Room" to Devices.SWITCH, "RoomOrder" to "Hall,Living_Room"), Devices.userDatums())
        // "others" is turned down as a reserved name rather than as a taken one.
        assertTrue(submit("others").contains(app.getString(R.string.reserved_keywords)))
    }

    @Test
    fun aMoveTickStaysOnItsRoomWhenTheListScrollsBack() {
        Devices.owned(Devices.SWITCH)
        // Forty rooms are more than a 1200-pixel-high list can show, so scrolling makes the
        // RecyclerView rebind its recycled rows to other rooms.
        val rooms = (1..40).map { "Room_$it" }
        Devices.userDatums(*rooms.map { it to "" }.toTypedArray(), "RoomOrder" to rooms.joinToString(","))
        val details = details("Smart Switch")
        details.findViewById<View>(R.id.llEditRoom).performClick()
        val move = Screens.next(details) as UpdateRoomName
        val list = move.findViewById<RecyclerView>(R.id.roomRecyclerView)
        /** Lays the screen out phone-sized, so only the first rooms have rows, and gives the row of [room]. */
        fun row(room: String, scrollTo: Int): View {
            // Positions are zero-based: "Room 40" is position 39 and "Room 2" is position 1, so
            // scrolling to 0 brings Room 2 back on screen.
            list.scrollToPosition(scrollTo)
            move.window.decorView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
            move.window.decorView.layout(0, 0, 1080, 1200)
            // Only laid-out children are searched, so first() throws if [room] has no row on
            // screen after the scroll.
            return (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.txtRoomname).text.toString() == room }
        }
        // Ticks Room 2, then scrolls to the end and to the middle, so the row that showed the tick
        // is reused for other rooms before the list returns to the top.
        row("Room 2", 0).performClick()
        Screens.idle()
        row("Room 40", 39)
        row("Room 21", 20)
        assertEquals(View.VISIBLE, row("Room 2", 0).findViewById<View>(R.id.imgTick).visibility)
        assertEquals("Room 2", move.adapter!!.getSelected())
    }

    @Test
    fun withTheCloudUnreachableAndNoRoomsCachedTheMoveScreenListsNoRooms() {
        Devices.owned(Devices.SWITCH)
        val details = details("Smart Switch")
        // The cloud goes offline only after the details screen has loaded, so only the move
        // screen's fetch of the rooms fails.
        InMemoryCloud.setOffline(true)
        details.findViewById<View>(R.id.llEditRoom).performClick()
        val move = Screens.next(details) as UpdateRoomName
        assertEquals(0, move.adapter!!.itemCount)
        assertNull(move.adapter!!.getSelected())
        move.findViewById<EditText>(R.id.editRoomname).setText("Kitchen")
        move.findViewById<View>(R.id.btnSubmit).performClick()
        Screens.idle()
        // The screen does not finish on submit, because with no rooms loaded the typed name is not
        // taken.
        assertFalse(move.isFinishing)
    }

    // ---------------------------------------------------------------- properties per model

    @Test
    fun eachModelExposesItsOwnPropertiesOnceTheStartRegistersTheProvider() {
        // The splash screen registers the detail provider, and only after that do the devices
        // expose their properties per model.
        Screens.launch(SplashScreenActivity::class.java)
        assertTrue(AylaNetworks.sharedInstance().systemSettings.deviceDetailProvider is WiserDeviceDetailProvider)
        Devices.owned(Devices.SWITCH, Devices.DIMMER, Devices.OUTLET, Devices.PLUG)
        // Switch, outlet and plug share the same three properties; the dimmer adds Level, RampUp
        // and RampDown. assertArrayEquals also checks the order.
        val plain = arrayOf("Switch", "ClientTimer", "Power")
        for ((dsn, names) in listOf(Devices.SWITCH to plain, Devices.OUTLET to plain, Devices.PLUG to plain,
                Devices.DIMMER to arrayOf("Switch", "Level", "ClientTimer", "Power", "RampUp", "RampDown"))) {
            assertArrayEquals(names, Devices.device(dsn).properties.map { it.name }.toTypedArray())
        }
        assertNull(Devices.device(Devices.SWITCH).getProperty("Level"))
    }

    @Test
    fun energyAddsUpReadingsWhoseSumPassesTheLargestInt() {
        Devices.owned(Devices.DIMMER)
        // 100 readings of 25,000,000 add up to 2,500,000,000.
        repeat(100) { InMemoryCloud.reportValue(Devices.DIMMER, "Power", 25_000_000) }
        val screen = control(Devices.DIMMER)
        // An average of 25 over 100 samples of 15 s: 10.4167, rounded up.
        assertEquals("10.42", screen.findViewById<TextView>(R.id.txtPower).text.toString())
    }

    // ---------------------------------------------------------------- error handling

    @Test
    fun aFailedSwitchOrLevelCommandHidesTheSpinnerAndTells() {
        Devices.owned(Devices.SWITCH, Devices.DIMMER)
        // The switch was removed from the account elsewhere: the command fails, the state stays.
        var screen = control(Devices.SWITCH)
        // Both callbacks are empty because only the cloud's state matters here; Screens.idle()
        // lets the removal finish before the tap.
        Devices.device(Devices.SWITCH).unregister({}, {})
        Screens.idle()
        screen.findViewById<View>(R.id.imgTouchOnOff).performClick()
        Screens.idle()
        // Neither the spinner dialog nor a changed label may remain after the failed command.
        assertFalse(Devices.dialog().isShowing)
        assertEquals("Tap to turn on", screen.findViewById<TextView>(R.id.txtTabOnOff).text.toString())

        // The dimmer lost its network: the level is not taken and the bar goes back.
        screen = control(Devices.DIMMER)
        Devices.device(Devices.DIMMER).factoryReset({}, {})
        Screens.idle()
        val bar = screen.findViewById<SeekBar>(R.id.seekBar)
        bar.progress = 70
        // Setting progress in code does not fire the touch callbacks, so the release is called
        // directly on the listener that the shadow holds.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        Screens.idle()
        assertFalse(Devices.dialog().isShowing)
        // The bar returns to 0, the level it had before the drag.
        assertEquals(0, bar.progress)
        assertEquals(app.getString(R.string.Something_went_wrong), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutNetworkAndNoRoomsCachedTheListAndControlShowEveryDeviceInOthers() {
        Devices.owned(Devices.SWITCH)
        // A null active network makes the device look offline, so the list falls back to what is
        // cached, and nothing is cached here.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val list = Screens.launch(DeviceListActivity::class.java)
        Devices.find(list.window.decorView, "Smart Switch")
        // The device shows under its type heading ("Switches") and under the "Others" room,
        // because no room data could be loaded.
        assertTrue(Screens.texts(list).containsAll(listOf("Switches", "Smart Switch", "Others")))

        // roomName is static, so it is cleared first; otherwise a value left by an earlier test
        // could satisfy the check below.
        DeviceControlActivity.roomName = ""
        val screen = control(Devices.SWITCH)
        assertEquals("Smart Switch", screen.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("Others", DeviceControlActivity.roomName)
    }

    @Test
    fun anExpiredSessionOnTheDeviceListLogsOut() {
        Devices.owned(Devices.SWITCH)
        InMemoryCloud.expireSessions()
        Screens.launch(DeviceListActivity::class.java)
        // Drains every activity the app started until none is left, because the login screen need
        // not be the first one; the list is printed if the check fails.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), started.contains(LoginActivity::class.java.name))
        assertEquals(app.getString(R.string.authorization_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anExpiredSessionWhileRenamingLogsOut() {
        Devices.owned(Devices.SWITCH)
        val screen = details("Smart Switch")
        // The session is signed out after the details screen loaded, so only the rename meets the
        // expired session.
        AylaNetworks.sharedInstance().loginManager.signOut("WiserSession", {}, {})
        Screens.idle()
        screen.findViewById<View>(R.id.llUpdateName).performClick()
        Devices.dialog().findViewById<EditText>(R.id.editdevicename).setText("Porch")
        Devices.dialog().findViewById<View>(R.id.txtupdatename).performClick()
        Screens.idle()
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), started.contains(LoginActivity::class.java.name))
        assertEquals(app.getString(R.string.authorization_fail), ShadowToast.getTextOfLatestToast())
    }

    // ---------------------------------------------------------------- device list rows

    @Test
    fun aRecycledListRowShowsOnlyItsOwnDeviceIcon() {
        Devices.owned(Devices.PLUG, Devices.SWITCH)
        val plug = Child("Plug", "Others", Devices.device(Devices.PLUG))
        val switch = Child("Switch", "Others", Devices.device(Devices.SWITCH))
        val adapter = AdapterSectionRecycler(app, listOf(SectionHeader(listOf(plug, switch), "All", 6)))
        // The holder is created once and bound twice, first to the plug and then to the switch,
        // which is what happens when a row is recycled.
        val row = adapter.onCreateChildViewHolder(FrameLayout(app), 2)
        adapter.onBindChildViewHolder(row, 0, 0, plug)
        adapter.onBindChildViewHolder(row, 0, 1, switch)
        val icon: ImageView = row.imageview_profile
        // The switch icon is set as the view's background, with no foreground drawable and no top
        // padding left over from the plug.
        assertNull(icon.drawable)
        assertEquals(R.drawable.device_switch_small, shadowOf(icon.background).createdFromResId)
        assertEquals(0, icon.paddingTop)
    }
}
