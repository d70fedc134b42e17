/*
 * Walks the room screens reached from the home screen's settings: the room list, creating a room,
 * a room's details with rename and delete, and removing a device from its room. follow builds each
 * screen from the intent the previous one started, so screens chain as they would in use. The room
 * list is paused while a child screen is open and resumed afterwards to reload it. Room state
 * lives in datums read through Home.datum: one per room, named with underscores for spaces and
 * holding its comma list of devices, plus RoomOrder, which orders the rooms.
 */
package com.welvibex.wiser.roommanagement

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.room.Home
import com.welvibex.wiser.ui.devicemanagement.devicedetails.DeviceDetailsActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.roommanagement.create.CreateRoomActivity
import com.welvibex.wiser.ui.roommanagement.details.RoomData
import com.welvibex.wiser.ui.roommanagement.details.RoomDetailAdapter
import com.welvibex.wiser.ui.roommanagement.details.RoomDetailsActivity
import com.welvibex.wiser.ui.roommanagement.list.RoomListActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class RoomManagementTest {
    @Before
    fun emptyCloud() = InMemoryCloud.reset()

    /** Opens the screen [from] started last, kept so that it can be paused and resumed. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> follow(from: Activity): ActivityController<T> {
        // nextStartedActivity takes the next started intent off the queue, so each call consumes
        // one; the !! fails the test when nothing was started.
        val intent = shadowOf(from).nextStartedActivity
        // The class comes from the intent's component, and T is only an unchecked cast over it.
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        Screens.idle()
        return controller
    }

    /** Home, Settings, Rooms. */
    private fun roomsFromSettings(home: HomeScreenActivity): ActivityController<RoomListActivity> {
        home.findViewById<View>(R.id.imgSettings).performClick()
        Screens.idle()
        home.findViewById<View>(R.id.txtRooms).performClick()
        return follow(home)
    }

    private fun rows(rooms: Activity) = Screens.texts(rooms.findViewById<RecyclerView>(R.id.roomRecyclerView))

    private fun tapRoom(rooms: Activity, name: String) =
        Home.tap(rooms.findViewById(R.id.roomRecyclerView), name)

    /** Types a name on the create screen and taps Submit; the message it shows, or null. */
    private fun create(screen: Activity, name: String): String? {
        screen.findViewById<EditText>(R.id.editRoomname).setText(name)
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        Screens.idle()
        // Only a dialog still showing counts; when the submit showed none, null is returned, as
        // after a successful create.
        val popup = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } ?: return null
        // Closes the dialog with OK so the next create starts without it; its text can still be
        // read afterwards.
        popup.findViewById<View>(R.id.txtOK).performClick()
        return popup.findViewById<TextView>(R.id.textView23).text.toString()
    }

    /** Renames the room on its details screen and returns the toast it shows. */
    private fun rename(details: Activity, name: String): String {
        details.findViewById<View>(R.id.imgEditRoom).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.editRoom).setText(name)
        dialog.findViewById<View>(R.id.txtSave).performClick()
        Screens.idle()
        // Returns the latest toast, so a rename that showed no toast would return the one before
        // it.
        return ShadowToast.getTextOfLatestToast()
    }

    private fun delete(details: Activity) {
        details.findViewById<View>(R.id.btnDelete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.txtDelete).performClick()
        Screens.idle()
    }

    @Test
    fun roomsListsEachRoomWithItsDeviceCountAndCreateChecksTheName() {
        Home.user(Home.SWITCH, Home.DIMMER, Home.OUTLET, datums = mapOf("Kitchen" to "${Home.SWITCH},${Home.DIMMER}",
            "Living_Room" to Home.OUTLET, "RoomOrder" to "Living_Room,Kitchen"))
        val rooms = roomsFromSettings(Home.open())
        // Each room gives a name row, with underscores shown as spaces, and a device-count row, in
        // RoomOrder order.
        assertEquals(listOf("Living Room", "1 Device", "Kitchen", "2 Devices"), rows(rooms.get()))
        assertFalse(rooms.get().findViewById<View>(R.id.txtNoRoom).isShown)

        rooms.get().findViewById<View>(R.id.img_add_room).performClick()
        // Paused so that the resume at the end reloads the list with the new room.
        rooms.pause()
        val screen = follow<CreateRoomActivity>(rooms.get()).get()
        assertFalse(screen.findViewById<View>(R.id.btnSubmit).isEnabled)
        // A blank name gives room_name; "others" and Hall_1 give reserved_keywords; a special
        // character is quoted after its message; "living room" matches Living_Room regardless of
        // case and space, giving txt_room_already.
        assertEquals(screen.getString(R.string.room_name), create(screen, "   "))
        assertEquals(screen.getString(R.string.reserved_keywords), create(screen, "others"))
        assertEquals(screen.getString(R.string.reserved_keywords), create(screen, "Hall_1"))
        assertEquals(screen.getString(R.string.special_charecter_keywords) + " 'Hall#1'", create(screen, "Hall#1"))
        assertEquals(screen.getString(R.string.txt_room_already), create(screen, "living room"))
        // A valid name shows no dialog and finishes the screen.
        assertNull(create(screen, "Front Hall"))
        assertTrue(screen.isFinishing)
        // The new room gets an empty datum and is appended to the end of RoomOrder.
        assertEquals("", Home.datum("Front_Hall"))
        assertEquals("Living_Room,Kitchen,Front_Hall", Home.datum("RoomOrder"))

        rooms.resume()
        Screens.idle()
        // A count of zero uses the singular "Device".
        assertEquals(listOf("Living Room", "1 Device", "Kitchen", "2 Devices", "Front Hall", "0 Device"), rows(rooms.get()))
    }

    @Test
    fun aRoomsDetailsShowItsDevicesItCanBeRenamedTwiceAndDeletedItsDevicesGoToOthers() {
        Home.user(Home.SWITCH, Home.DIMMER, Home.OUTLET, datums = mapOf("Kitchen" to "${Home.SWITCH},${Home.DIMMER}",
            "Living_Room" to Home.OUTLET, "RoomOrder" to "Kitchen,Living_Room"))
        InMemoryCloud.setDeviceOnline(Home.DIMMER, false)
        val home = Home.open()
        val rooms = roomsFromSettings(home)
        tapRoom(rooms.get(), "Kitchen")
        val details = follow<RoomDetailsActivity>(rooms.get()).get()
        assertEquals("Kitchen", details.findViewById<TextView>(R.id.txtRoomName).text.toString())
        // Each device gives a name row and an online-state row, so the dimmer set offline above
        // reads Offline.
        assertEquals(listOf("Smart Switch", "Online", "Smart Dimmer", "Offline"), rows(details))

        assertEquals(details.getString(R.string.special_charecter_keywords) + " 'Cook#'", rename(details, "Cook#"))
        assertEquals(details.getString(R.string.reserved_keywords), rename(details, "Others"))
        assertEquals(details.getString(R.string.SuccessRoomNameChange), rename(details, "Cook Room"))
        assertEquals("Cook Room", details.findViewById<TextView>(R.id.txtRoomName).text.toString())
        // The second rename starts from the name the first one set, so Kitchen and Cook_Room are
        // both gone and Chef_Room holds the devices in Kitchen's old place in RoomOrder.
        assertEquals(details.getString(R.string.SuccessRoomNameChange), rename(details, "Chef Room"))
        assertNull(Home.datum("Kitchen"))
        assertNull(Home.datum("Cook_Room"))
        assertEquals("${Home.SWITCH},${Home.DIMMER}", Home.datum("Chef_Room"))
        assertEquals("Chef_Room,Living_Room", Home.datum("RoomOrder"))

        delete(details)
        assertEquals(details.getString(R.string.txt_deleteroom_success), ShadowToast.getTextOfLatestToast())
        assertTrue(details.isFinishing)
        assertNull(Home.datum("Chef_Room"))
        // Deleting removes the room's datum and its RoomOrder entry.
        assertEquals("Living_Room", Home.datum("RoomOrder"))

        home.onBackPressed()
        Screens.idle()
        assertEquals(listOf("All", "Living Room"), Home.tabs(home))
        Home.tap(Home.list(home), "Others")
        // The deleted room's devices now show under Others; rows containing "since" are left out
        // of the comparison.
        assertEquals(listOf("Living Room", "Others", "Smart Switch", "Smart Dimmer"),
            Screens.texts(Home.list(home)).filter { !it.contains("since") })
    }

    @Test
    fun renamingARoomLeavesARoomWhoseNameHoldsItsName() {
        Home.user(Home.SWITCH, Home.OUTLET, datums = mapOf("Hall" to Home.SWITCH,
            "Front_Hall" to Home.OUTLET, "RoomOrder" to "Hall,Front_Hall"))
        val rooms = roomsFromSettings(Home.open())
        tapRoom(rooms.get(), "Hall")
        val details = follow<RoomDetailsActivity>(rooms.get()).get()
        assertEquals(details.getString(R.string.SuccessRoomNameChange), rename(details, "Lobby"))
        // Hall is also a part of Front_Hall, so the rename must replace only the whole entry and
        // leave Front_Hall untouched.
        assertEquals("Lobby,Front_Hall", Home.datum("RoomOrder"))
    }

    @Test
    fun theFirstRoomStartsTheRoomOrderAndDeletingTheLastBringsBackTheNoRoomsText() {
        Home.user(Home.SWITCH)
        val rooms = roomsFromSettings(Home.open())
        assertTrue(rooms.get().findViewById<View>(R.id.txtNoRoom).isShown)

        rooms.get().findViewById<View>(R.id.img_add_room).performClick()
        rooms.pause()
        assertNull(create(follow<CreateRoomActivity>(rooms.get()).get(), "Hall"))
        // With no RoomOrder before, the first room becomes its only entry.
        assertEquals("Hall", Home.datum("RoomOrder"))
        rooms.resume()
        Screens.idle()
        assertEquals(listOf("Hall", "0 Device"), rows(rooms.get()))
        assertFalse(rooms.get().findViewById<View>(R.id.txtNoRoom).isShown)

        tapRoom(rooms.get(), "Hall")
        rooms.pause()
        delete(follow<RoomDetailsActivity>(rooms.get()).get())
        assertNull(Home.datum("Hall"))
        // Deleting the last room removes RoomOrder itself instead of leaving an empty one.
        assertNull(Home.datum("RoomOrder"))
        rooms.resume()
        Screens.idle()
        assertEquals(emptyList<String>(), rows(rooms.get()))
        assertTrue(rooms.get().findViewById<View>(R.id.txtNoRoom).isShown)
    }

    @Test
    fun removingADeviceFromItsRoomPutsItUnderOthers() {
        Home.user(Home.SWITCH, Home.DIMMER, datums = mapOf("Kitchen" to "${Home.SWITCH},${Home.DIMMER}", "RoomOrder" to "Kitchen"))
        val home = Home.open()
        home.findViewById<View>(R.id.imgSettings).performClick()
        Screens.idle()
        home.findViewById<View>(R.id.txtDevices).performClick()
        val devices = follow<Activity>(home).get()
        Home.tap(devices.findViewById(R.id.recyclerview_device_list), "Smart Dimmer")
        val details = follow<DeviceDetailsActivity>(devices).get()

        details.findViewById<View>(R.id.btnRemoveRoom).performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.txtRemove).performClick()
        Screens.idle()
        // Kitchen keeps only the switch, with no trailing comma, and the details screen now shows
        // the Others label.
        assertEquals(Home.SWITCH, Home.datum("Kitchen"))
        assertEquals(details.getString(R.string.Others), details.findViewById<TextView>(R.id.txtRoomName).text.toString())

        home.onBackPressed()
        Screens.idle()
        Home.tap(Home.list(home), "Others")
        assertEquals(listOf("Kitchen", "Others", "Smart Dimmer"), Screens.texts(Home.list(home)).filter { !it.contains("since") })
    }

    @Test
    fun aRecycledRoomDetailRowShowsOnlyItsOwnDeviceIcon() {
        Home.user(Home.PLUG, Home.DIMMER)
        val app = RuntimeEnvironment.getApplication()
        // The adapter is built directly, without an activity, each row having an empty room name.
        val devices = listOf(Home.PLUG, Home.DIMMER).map { RoomData("", Home.session.deviceManager.deviceWithDSN(it)) }
        val adapter = RoomDetailAdapter(app, devices)
        val row = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(row, 0)
        // Binding position 1 onto the holder already bound to position 0 reuses the row as a
        // recycled one would be.
        adapter.onBindViewHolder(row, 1)
        val icon = row.itemView.findViewById<ImageView>(R.id.imageview_profile)
        // The reused row keeps no drawable, shows the dimmer's small icon as background and has
        // zero top padding, whatever the plug's binding set.
        assertNull(icon.drawable)
        assertEquals(R.drawable.device_dimmer_small, shadowOf(icon.background).createdFromResId)
        assertEquals(0, icon.paddingTop)
    }
}
