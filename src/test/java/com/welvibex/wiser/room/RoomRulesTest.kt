/*
 * Checks the comma lists the home screen rests on: CommonFunc.removeDuplicateVal on raw strings,
 * and what a refresh through the navigation_home item writes back to the room datums. One test
 * does this after a device is unregistered, one while the cloud is offline. Each test starts from
 * a reset in-memory cloud.
 */
package com.welvibex.wiser.room

import android.view.View

import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.util.CommonFunc

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the home list rests on: comma lists of rooms and devices, and their upkeep in the cloud. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class RoomRulesTest {
    @Before
    fun emptyCloud() = InMemoryCloud.reset()

    @Test
    fun removeDuplicateValKeepsFirstOccurrencesInOrderAndDropsEmptyEntries() {
        // Entries are trimmed, so " Bed_Room" becomes Bed_Room; empty entries are dropped and the
        // second Kitchen is removed while the first keeps its place.
        assertEquals("Kitchen,Hall,Bed_Room", CommonFunc.removeDuplicateVal("Kitchen,Hall,,Kitchen, Bed_Room,"))
        assertEquals("WX0000000001", CommonFunc.removeDuplicateVal(",WX0000000001,WX0000000001"))
        assertEquals("", CommonFunc.removeDuplicateVal(",,"))
        assertEquals("", CommonFunc.removeDuplicateVal(""))
        // Null gives an empty string, not null.
        assertEquals("", CommonFunc.removeDuplicateVal(null))
    }

    @Test
    fun aHomeRefreshDropsDevicesNoLongerRegisteredFromTheirRoomsAndTheirTabs() {
        Home.user(Home.SWITCH, Home.DIMMER, Home.OUTLET, datums = mapOf("Kitchen" to "${Home.SWITCH},${Home.DIMMER}",
            "Hall" to Home.OUTLET, "RoomOrder" to "Hall,Kitchen"))
        val home = Home.open()
        assertEquals(listOf("All", "Hall", "Kitchen"), Home.tabs(home))

        Home.session.deviceManager.deviceWithDSN(Home.OUTLET).unregister({}, { throw AssertionError(it.toString()) })
        Screens.idle()
        home.findViewById<View>(R.id.navigation_home).performClick()
        Screens.idle()
        // Hall held only the outlet and is emptied, while Kitchen is written back with a trailing
        // comma.
        assertEquals("", Home.datum("Hall"))
        assertEquals("${Home.SWITCH},${Home.DIMMER},", Home.datum("Kitchen"))
        assertEquals(listOf("Kitchen"), Screens.texts(Home.list(home)))
        // The tabs lose Hall only on this second refresh, after the first one rewrote the datums.
        home.findViewById<View>(R.id.navigation_home).performClick()
        Screens.idle()
        assertEquals(listOf("All", "Kitchen"), Home.tabs(home))
    }

    @Test
    fun whenTheCloudCannotBeReachedTheRoomsLastFetchedStay() {
        Home.user(Home.SWITCH, Home.DIMMER, datums = mapOf("Kitchen" to Home.SWITCH, "RoomOrder" to "Kitchen"))
        val home = Home.open()
        InMemoryCloud.setOffline(true)
        home.findViewById<View>(R.id.navigation_home).performClick()
        Screens.idle()
        assertEquals(listOf("All", "Kitchen"), Home.tabs(home))
        // The failed refresh keeps the tabs and list from the last fetch, with the unroomed DIMMER
        // still under Others.
        assertEquals(listOf("Kitchen", "Others"), Screens.texts(Home.list(home)))
    }
}
