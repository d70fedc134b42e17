/*
 * Robolectric tests of the home screen's room list. Each test seeds the in-memory cloud through
 * Home.user with a signed-in account, registered devices and room datums, opens the home screen,
 * and then checks tabs, rows and saved datums. A room datum maps a room key to a comma-separated
 * list of DSNs, and the RoomOrder datum lists room keys in display order. The tests expect
 * underscores in keys to show as spaces and rooms with no devices to be left out. Home's helpers
 * assume this order: user, then open, then tabs, list, row or tap on the opened activity.
 */
package com.welvibex.wiser.room

import android.app.Activity
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.InMemoryCloud
import com.google.android.material.tabs.TabLayout
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.SplashScreenActivity
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.util.CommonFunc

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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog


import java.text.SimpleDateFormat
import java.time.Duration

/** Ann, signed in with her devices and room datums, and her home screen as the start opens it. */
object Home {
    /**
     * Account that Home.user signs in and registers every given device to.
     */
    const val ANN = "ann@example.com"
    /**
     * Serial numbers passed to InMemoryCloud.registerDevice and used as the comma-separated values
     * of room datums.
     */
    const val SWITCH = "WX0000000001"
    const val DIMMER = "WX0000000002"
    const val OUTLET = "WX0000000003"
    const val PLUG = "WX0000000004"

    /**
     * A getter with no backing field, so the session manager is looked up again on each read
     * rather than held from an earlier test.
     */
    val session get() = AylaNetworks.sharedInstance().getSessionManager("WiserSession")

    /**
     * Builds the state a screen finds at launch: clears the refresh flag, puts the network online,
     * signs in, registers each DSN, then creates each datum. A datum failure throws
     * AssertionError, so a bad seed fails the test instead of leaving a silently missing room.
     * With no DSNs and no datums it still signs in, which the empty-home test relies on.
     */
    fun user(vararg dsns: String, datums: Map<String, String> = emptyMap()) {
        // A new process starts with no refresh asked for by an earlier device screen.
        HomeScreenActivity.refreshHomeScreen = false
        Screens.online()
        Accounts.signedIn(ANN)
        dsns.forEach { InMemoryCloud.registerDevice(ANN, it) }
        datums.forEach { (key, value) -> session.createDatum(key, value, {}, { throw AssertionError(it.toString()) }) }
        Screens.idle()
    }

    /**
     * fetchAylaDatums answers through a callback, so the value is captured in a local and only
     * returned after Screens.idle. The result is null when no datum has this key, or when the
     * callback has not run.
     */
    fun datum(key: String): String? {
        var value: String? = null
        session.fetchAylaDatums({ all -> value = all.firstOrNull { it.key == key }?.value }, { throw AssertionError(it.toString()) })
        Screens.idle()
        return value
    }

    /**
     * Starts the splash screen with the launcher intent, as a home-screen tap would. Whatever
     * Screens.next returns after it is cast to HomeScreenActivity, so a splash that leads
     * elsewhere fails with a ClassCastException. The !! fails if the package has no launch
     * activity.
     */
    fun open(): HomeScreenActivity {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Screens.next(Screens.launch(SplashScreenActivity::class.java, launcher)) as HomeScreenActivity
    }

    /**
     * Tab titles left to right, read by index from 0 until tabCount.
     */
    fun tabs(home: Activity): List<String> {
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /**
     * first throws NoSuchElementException when no tab has this exact text, so a room missing from
     * the tabs fails at this step.
     */
    fun selectTab(home: Activity, name: String) {
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == name }.select()
        Screens.idle()
    }

    fun list(home: Activity): RecyclerView = home.findViewById(R.id.recyclerview_user_list)

    /** The row or header of a list that shows this text. */
    fun row(list: RecyclerView, text: String): View {
        // Searches only attached children, so a row scrolled off screen is not found. The tall
        // screen set on the class keeps more rows attached.
        Screens.idle()
        // Matches any text inside a child, so a header is found by its title and a device row by
        // its name.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { Screens.texts(it).contains(text) }
    }

    /**
     * On the All tab, a tap on a room header toggles its device rows, as the first test shows by
     * tapping Living Room twice.
     */
    fun tap(list: RecyclerView, text: String) {
        row(list, text).performClick()
        Screens.idle()
    }
}

/**
 * h1200dp gives a 1200dp-tall screen, so more rows are laid out at once for row() to find.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class RoomListTest {
    /**
     * Empties the in-memory cloud before each test, so devices, datums and values from one test do
     * not reach the next.
     */
    @Before
    fun emptyCloud() = InMemoryCloud.reset()

    /**
     * Device from the current session's device manager; the tests read its properties to compare
     * the cloud's values with what the rows show.
     */
    private fun device(dsn: String) = Home.session.deviceManager.deviceWithDSN(dsn)

    /**
     * Resource id that the switch image's drawable was created from, read through Robolectric's
     * shadow and compared with turn_on or turn_off.
     */
    private fun switchImage(row: View) = shadowOf(row.findViewById<ImageView>(R.id.imgSwitch).drawable).createdFromResId

    /**
     * Kitchen holds three devices, Living_Room one, Garage none, and RoomOrder puts Living_Room
     * first. The expected tabs are All, Living Room, Kitchen: Garage is dropped for having no
     * devices. Rows follow RoomOrder, a header tap toggles its devices, and a room tab groups its
     * devices under type headers.
     */
    @Test
    fun allTabListsRoomsInRoomOrderThenOthersAndARoomTabGroupsItsDevicesByType() {
        Home.user(Home.SWITCH, Home.DIMMER, Home.OUTLET, Home.PLUG, datums = mapOf(
            "Kitchen" to "${Home.SWITCH},${Home.DIMMER},${Home.OUTLET}", "Living_Room" to Home.PLUG,
            "Garage" to "", "RoomOrder" to "Living_Room,Kitchen,Garage"))
        // Switch reported as 1, so the plug's row should show on with an "On since" line.
        InMemoryCloud.reportValue(Home.PLUG, "Switch", 1)
        // 12-hour format is set so the app's time text matches the hh:mm aa pattern built below.
        CommonFunc.setvalueAgainstKey(RuntimeEnvironment.getApplication(), "time_format", "12h")
        val home = Home.open()
        assertEquals(listOf("All", "Living Room", "Kitchen"), Home.tabs(home))
        val list = Home.list(home)
        assertEquals(listOf("Living Room", "Kitchen"), Screens.texts(list))

        Home.tap(list, "Living Room")
        // The expected time comes from the property's own dataUpdatedAt, so the assertion does not
        // depend on when the test runs.
        val since = SimpleDateFormat("hh:mm aa").format(device(Home.PLUG).getProperty("Switch").dataUpdatedAt)
        assertEquals(listOf("Living Room", "Smart Plug-in Outlet", "On since $since", "Kitchen"), Screens.texts(list))
        assertEquals(R.drawable.turn_on, switchImage(Home.row(list, "Smart Plug-in Outlet")))
        Home.tap(list, "Living Room")
        assertEquals(listOf("Living Room", "Kitchen"), Screens.texts(list))

        Home.selectTab(home, "Kitchen")
        assertEquals(listOf("Switches", "Dimmers", "Outlets"), Screens.texts(list))
        Home.tap(list, "Dimmers")
        // The since line is filtered out because only the order of headers and the single expanded
        // Dimmers group is checked here.
        assertEquals(listOf("Switches", "Dimmers", "Smart Dimmer", "Outlets"), Screens.texts(list).filter { !it.contains("since") })
        Home.selectTab(home, "Living Room")
        // On the Living Room tab the plug sits under a collapsed Plug-in Outlets header.
        assertEquals(listOf("Plug-in Outlets"), Screens.texts(list))
    }

    /**
     * Only the switch is placed in a room, so the dimmer should fall under Others. The dimmer is
     * taken offline to check the grey card with no switch image.
     */
    @Test
    fun devicesInNoRoomShowUnderOthersAndAnOfflineRowIsGreyWithoutASwitch() {
        Home.user(Home.SWITCH, Home.DIMMER, datums = mapOf("Kitchen" to Home.SWITCH, "RoomOrder" to "Kitchen"))
        InMemoryCloud.setDeviceOnline(Home.DIMMER, false)
        val home = Home.open()
        val list = Home.list(home)
        Home.tap(list, "Others")
        Home.tap(list, "Kitchen")
        assertEquals(listOf("Kitchen", "Smart Switch", "Others", "Smart Dimmer"), Screens.texts(list).filter { !it.contains("since") })

        val offline = Home.row(list, "Smart Dimmer")
        // Offline card expected light grey with its switch image hidden. The online card is
        // expected white, showing off, since no Switch value was reported.
        assertEquals(Color.LTGRAY, offline.findViewById<CardView>(R.id.cardView_Parent).cardBackgroundColor.defaultColor)
        assertFalse(offline.findViewById<View>(R.id.imgSwitch).isShown)
        val online = Home.row(list, "Smart Switch")
        assertEquals(Color.WHITE, online.findViewById<CardView>(R.id.cardView_Parent).cardBackgroundColor.defaultColor)
        assertEquals(R.drawable.turn_off, switchImage(online))
    }

    /**
     * Each click on the switch image should write the opposite Switch value to the cloud, 0 to 1
     * and then 1 to 0, and the row should redraw with the matching image. The row is searched for
     * again after each click.
     */
    @Test
    fun switchingARowTurnsTheDeviceOnInTheCloudAndTheRowFollows() {
        Home.user(Home.SWITCH, datums = mapOf("Kitchen" to Home.SWITCH, "RoomOrder" to "Kitchen"))
        val list = Home.list(Home.open())
        Home.tap(list, "Kitchen")

        Home.row(list, "Smart Switch").findViewById<View>(R.id.imgSwitch).performClick()
        Screens.idle()
        assertEquals(1, device(Home.SWITCH).getProperty("Switch").value)
        assertEquals(R.drawable.turn_on, switchImage(Home.row(list, "Smart Switch")))

        Home.row(list, "Smart Switch").findViewById<View>(R.id.imgSwitch).performClick()
        Screens.idle()
        assertEquals(0, device(Home.SWITCH).getProperty("Switch").value)
        assertEquals(R.drawable.turn_off, switchImage(Home.row(list, "Smart Switch")))
    }

    /**
     * The row tap is expected to start DeviceControlActivity with the device name, OEM model and
     * icon name as extras. It should also set the activity's static aylaDevice to the tapped
     * device.
     */
    @Test
    fun tappingARowOpensDeviceControlWithItsExtras() {
        Home.user(Home.DIMMER, datums = mapOf("Kitchen" to Home.DIMMER, "RoomOrder" to "Kitchen"))
        // DeviceIcon is created on the device, not in the session, and its value is what the
        // iconName extra should carry.
        device(Home.DIMMER).createDatum("DeviceIcon", "Dimmer", {}, {})
        val home = Home.open()
        val list = Home.list(home)
        Home.tap(list, "Kitchen")
        Home.tap(list, "Smart Dimmer")

        val control = Screens.next(home)
        assertTrue(control is DeviceControlActivity)
        assertEquals("Smart Dimmer", control.intent.getStringExtra("device"))
        assertEquals("SQR226U1XXW", control.intent.getStringExtra("oemModel"))
        assertEquals("Dimmer", control.intent.getStringExtra("iconName"))
        assertEquals(Home.DIMMER, DeviceControlActivity.aylaDevice!!.dsn)
        assertTrue(Screens.texts(control).contains("Smart Dimmer"))
    }

    /**
     * With no devices, only All shows and the add prompt takes the list's place. Waiting 11
     * seconds must not raise the restart dialog that
     * aLoadThatHangsOffersARestartThatGoesBackToTheStart expects after the same wait.
     */
    @Test
    fun withNoDeviceTheAddDevicePromptShowsAndOpensDeviceSetUp() {
        Home.user()
        val home = Home.open()
        assertEquals(listOf("All"), Home.tabs(home))
        assertTrue(home.findViewById<View>(R.id.imgAddRoom).isShown)
        assertFalse(Home.list(home).isShown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())

        // The add prompt should start DeviceHomeActivity with from set to RoomFragment.
        home.findViewById<View>(R.id.imgAddRoom).performClick()
        val setUp = shadowOf(home).nextStartedActivity
        assertEquals(DeviceHomeActivity::class.java.name, setUp.component!!.className)
        assertEquals("RoomFragment", setUp.getStringExtra("from"))
    }

    /**
     * The active network is removed and HomeScreenActivity is launched directly, skipping the
     * splash. After 3 seconds of looper time, only All should exist.
     */
    @Test
    fun offlineWithNoRoomsCachedYetTheHomeShowsOnlyAll() {
        Home.user(Home.SWITCH)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val home = Screens.launch(HomeScreenActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("All"), Home.tabs(home))
    }

    @Test
    fun aClosedHomeScreenNoLongerHearsDeviceChanges() {
        Home.user(Home.SWITCH, datums = mapOf("Kitchen" to Home.SWITCH, "RoomOrder" to "Kitchen"))
        val app = RuntimeEnvironment.getApplication()
        // Counts every ON_DEVICE_STATE_CHANGE broadcast the application has sent so far. The count
        // is cumulative, so the test compares it before and after rather than against zero.
        fun heard() = shadowOf(app).broadcastIntents.count { it.action == "ON_DEVICE_STATE_CHANGE" }
        val controller = Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        Screens.idle()
        InMemoryCloud.reportValue(Home.SWITCH, "Switch", 1)
        Screens.idle()
        val before = heard()
        assertTrue(before > 0)

        // After the activity is destroyed, a new value from the cloud should add no broadcast.
        controller.pause().stop().destroy()
        InMemoryCloud.reportValue(Home.SWITCH, "Switch", 0)
        Screens.idle()
        assertEquals(before, heard())
    }

    /**
     * Only the network is set up, with no account or devices. The test expects the load not to
     * finish and a restart dialog after 11 seconds. That dialog's txtJoin button should start the
     * splash and finish the home screen.
     */
    @Test
    fun aLoadThatHangsOffersARestartThatGoesBackToTheStart() {
        Screens.online()
        val home = Screens.launch(HomeScreenActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        val restart = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(restart.isShowing)
        assertTrue(Screens.texts(restart.window!!.decorView).contains(home.getString(R.string.restert_msg)))

        restart.findViewById<TextView>(R.id.txtJoin).performClick()
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }

    /** Drags the row at [from] by its handle until it stands at [to], as a finger would. */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        // x and y are the handle's centre relative to the list, because events dispatched to the
        // list use the list's coordinates.
        val row = list.getChildAt(from)
        val handle = row.findViewById<View>(R.id.imgrearrange)
        val at = IntArray(2).also { handle.getLocationInWindow(it) }
        val origin = IntArray(2).also { list.getLocationInWindow(it) }
        val x = (at[0] - origin[0] + handle.width / 2).toFloat()
        var y = (at[1] - origin[1] + handle.height / 2).toFloat()
        // The step is a tenth of the gap between the two rows' tops, and 14 moves cover 1.4 gaps,
        // carrying the finger past the target row. For example, tops 200 and 0 give a step of -20,
        // so y rises 280 px.
        val step = (list.getChildAt(to).top - row.top) / 10f
        // One down time is shared by every event, as in a single gesture.
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0))
            // Measures and lays out the list after each event, so layout changes from that event
            // take effect before the next one.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
        }
        touch(MotionEvent.ACTION_DOWN)
        repeat(14) { y += step; touch(MotionEvent.ACTION_MOVE) }
        touch(MotionEvent.ACTION_UP)
        Screens.idle()
    }

    @Test
    fun draggingRoomsAndTappingDoneSavesTheRoomOrder() {
        // Garage has no devices, so the reorder list should show only the other three rooms.
        // Dragging Bedroom to the top and tapping Done should save the shown rooms in their new
        // order, followed by Garage.
        Home.user(Home.SWITCH, Home.DIMMER, Home.OUTLET, Home.PLUG, datums = mapOf(
            "Kitchen" to Home.SWITCH, "Living_Room" to Home.DIMMER, "Bedroom" to Home.OUTLET, "Garage" to "",
            "RoomOrder" to "Kitchen,Living_Room,Garage,Bedroom"))
        val home = Home.open()
        // Reordering is reached through the txtReorder popup's tvRoomorder entry.
        home.findViewById<View>(R.id.txtReorder).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvRoomorder).performClick()
        Screens.idle()
        val rooms = home.findViewById<RecyclerView>(R.id.recyclerview_rearrange)
        assertEquals(listOf("Kitchen", "Living Room", "Bedroom"), Screens.texts(rooms))

        drag(rooms, 2, 0)
        assertEquals(listOf("Bedroom", "Kitchen", "Living Room"), Screens.texts(rooms))
        home.findViewById<View>(R.id.txtDone).performClick()
        Screens.idle()
        // RoomOrder is saved with underscore keys, not with the display names.
        assertEquals("Bedroom,Kitchen,Living_Room,Garage", Home.datum("RoomOrder"))
        assertEquals(listOf("All", "Bedroom", "Kitchen", "Living Room"), Home.tabs(home))
        // Others appears because the plug is in no room.
        assertEquals(listOf("Bedroom", "Kitchen", "Living Room", "Others"), Screens.texts(Home.list(home)))

        // A room made since, then Done without a move: the order is kept, the new room too.
        Home.session.createDatum("Hall", Home.PLUG, {}, {})
        Home.session.updateDatum("RoomOrder", "Bedroom,Kitchen,Living_Room,Garage,Hall", {}, {})
        Screens.idle()
        home.findViewById<View>(R.id.txtReorder).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvRoomorder).performClick()
        Screens.idle()
        home.findViewById<View>(R.id.txtDone).performClick()
        Screens.idle()
        assertEquals("Bedroom,Kitchen,Living_Room,Garage,Hall", Home.datum("RoomOrder"))
    }
}
