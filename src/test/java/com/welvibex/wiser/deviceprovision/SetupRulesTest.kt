/*
 * Tests the rules of adding a device, mostly by walking the set-up hub screen through the Setup
 * helpers and then reading its list rows, dialogs and the user datums. Each test starts from
 * Setup.fresh, seeds datums or saved preferences, builds a hub, moves it to the screen under test,
 * and compares the rows as lists of texts. Only the security-type test calls a fragment method
 * directly, with no screen shown.
 */
package com.welvibex.wiser.deviceprovision

import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aylanetworks.aylasdk.setup.AylaSetup.WifiSecurityType
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.wifisetup.DeviceSelectNetworkFragment
import com.welvibex.wiser.util.CommonFunc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the set-up screens rest on: which networks are listed, security, room lists and names, saved configurations. */
@RunWith(RobolectricTestRunner::class)
class SetupRulesTest {
    /**
     * Runs before each test; each test then builds its own hub, so state comes only from fresh and
     * what the test puts.
     */
    @Before
    fun signedIn() = Setup.fresh()

    /**
     * One list of texts for each row, so both the order of rows and what each row shows are
     * compared.
     */
    private fun RecyclerView.texts() = Setup.rows(this).map { Screens.texts(it) }

    @Test
    fun networkListsLeaveOutDeviceAccessPointsAndOtherBandsWhenAsked() = with(Setup) {
        val hub = hub()
        toNetworkList(hub, R.id.card_view2, "Wiser-000002", join = false)
        val wifi = app.getSystemService(WifiManager::class.java)
        shadowOf(wifi).setScanResults(listOf("Wiser-000002", "HomeWiFi", "CoffeeShop").map { ssid ->
            ScanResult().apply { SSID = ssid; capabilities = "[WPA2-PSK-CCMP][ESS]"; frequency = 2437 } })
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        later()
        val list = hub.findViewById<RecyclerView>(R.id.recyclerView)
        // Wiser-000002, the access point passed to toNetworkList, is left out; the other two keep
        // their scan order.
        assertEquals(listOf(listOf("HomeWiFi"), listOf("CoffeeShop")), list.texts())

        DeviceHomeActivity.discoverOnly24GHzNetworks = true
        // With the flag set, tapping Join again leaves only HomeWiFi.
        dialog().findViewById<View>(R.id.txtJoin).tap()
        assertEquals(listOf(listOf("HomeWiFi")), list.texts())
    }

    @Test
    fun securityTypeIsTheFirstNamedInTheCapabilities() {
        val screen = DeviceSelectNetworkFragment()
        assertEquals(WifiSecurityType.WPA2, screen.getSecurityType("[WPA2-PSK-CCMP][ESS]"))
        // With WPA listed before WPA2 the result is WPA, the first one named; a string with
        // neither, or null, gives NONE.
        assertEquals(WifiSecurityType.WPA, screen.getSecurityType("[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]"))
        assertEquals(WifiSecurityType.NONE, screen.getSecurityType("[ESS]"))
        assertEquals(WifiSecurityType.NONE, screen.getSecurityType(null))
    }

    @Test
    fun chosenRoomKeepsItsTickAndGetsTheDeviceWhichLeavesItsOldRoom() = with(Setup) {
        putDatum("Garage", "WX0000000001,WX0000000004")
        // Hall holds empty entries between its commas, yet both rooms show 2 devices, so empty
        // entries are not counted.
        putDatum("Hall", ",WX0000000003,,WX0000000002")
        putDatum("RoomOrder", "Garage,Hall")
        val hub = hub()
        toRoomScreen(hub, "Desk lamp")
        val list = hub.findViewById<RecyclerView>(R.id.roomRecyclerView)
        val devices = hub.getString(R.string.Devices)
        assertEquals(listOf(listOf("Garage", "2 $devices"), listOf("Hall", "2 $devices")), list.texts())

        rows(list)[1].tap()
        // notifyDataSetChanged rebinds the rows, so the ticks read below reflect the tap.
        list.adapter!!.notifyDataSetChanged()
        assertEquals(listOf(false, true), rows(list).map { it.findViewById<ImageView>(R.id.imgTick).isShown })
        hub.findViewById<View>(R.id.btnSubmit).tap()
        assertEquals("Desk lamp has been added to Hall.", hub.findViewById<TextView>(R.id.txtDeviceroomname).text.toString())
        // The device being added is WX0000000001: it is appended to Hall's text as it stood and
        // removed from Garage, which keeps a leading comma before WX0000000004.
        assertEquals(",WX0000000003,,WX0000000002,WX0000000001", datums()["Hall"])
        assertEquals(",WX0000000004", datums()["Garage"])
    }

    @Test
    fun roomNamesMustBeNewFreeOfReservedWordsAndSpecialCharacters() = with(Setup) {
        putDatum("Hall", "WX0000000002")
        putDatum("RoomOrder", "Hall")
        val hub = hub()
        toRoomScreen(hub, "Desk lamp")
        // Each submit reads the first line of the dialog and closes it with OK, so the next name
        // starts with no dialog open.
        fun submit(name: String): String {
            hub.type(R.id.editRoomname, name)
            hub.findViewById<View>(R.id.btnSubmit).tap()
            val message = dialog().text().lines().first()
            dialog().findViewById<View>(R.id.txtOK).tap()
            return message
        }
        assertEquals("Please enter the room name", submit("").trim())
        assertEquals(hub.getString(R.string.reserved_keywords), submit("others"))
        // Kids_room is refused as reserved, just as others is, though neither is a room here.
        assertEquals(hub.getString(R.string.reserved_keywords), submit("Kids_room"))
        // For special characters the message ends with the rejected name in quotes.
        assertEquals(hub.getString(R.string.special_charecter_keywords) + " 'Hall #1'", submit("Hall #1"))
        assertEquals(hub.getString(R.string.txt_room_already), submit("Hall"))
        // No refused name made a datum.
        assertEquals(setOf("Hall", "RoomOrder"), datums().keys)
    }

    @Test
    fun savedConfigurationIsTheOneOfThisDevicesMac() = with(Setup) {
        // Two saved configurations keyed by macid; the first hub's device gets the first one's
        // name, room and icon.
        CommonFunc.savePreferencesData(app, CommonFunc.DEVICE_CONFIG, """[
            {"name":"Porch light","icon":"Outlet","location":"Front Yard","macid":"02:00:00:00:00:01"},
            {"name":"Garage light","icon":"Switch","location":"Garage","macid":"02:00:00:00:00:02"}]""")
        val hub = hub()
        toNameScreen(hub)
        assertEquals(listOf("Porch light", "Front Yard", "Outlet"), listOf(R.id.tvDeviceName, R.id.tvRoomName, R.id.tvIconName)
            .map { hub.findViewById<TextView>(it).text.toString() })
        assertTrue(hub.findViewById<View>(R.id.btnOldConfig).isEnabled)

        CommonFunc.savePreferencesData(app, CommonFunc.DEVICE_CONFIG,
            """[{"name":"Garage light","icon":"Switch","location":"Garage","macid":"02:00:00:00:00:02"}]""")
        // Only the other MAC is now saved, so for this device the old-config button is disabled
        // and the custom room field shows instead of the room picker.
        val again = hub()
        toNameScreen(again, R.id.card_view3, "Wiser-000003")
        assertFalse(again.findViewById<View>(R.id.btnOldConfig).isEnabled)
        assertTrue(again.findViewById<View>(R.id.clRoomCustom).isShown)
        assertFalse(again.findViewById<View>(R.id.clRoomSelect).isShown)
    }
}
