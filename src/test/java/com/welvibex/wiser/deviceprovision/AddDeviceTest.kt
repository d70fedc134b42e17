/*
 * Robolectric tests for adding a device, walking the set-up hub (DeviceHomeActivity) from its
 * start through choosing a type by hand or scanning a QR code, joining the device's own network,
 * picking the home network, naming, choosing an icon and choosing a room. Setup clears the flow's
 * static state on DeviceHomeActivity and SingleAdapter and signs a user in before each test. It
 * also advances the main looper's clock, reads dialogs, lays out lists and reads or writes cloud
 * datums through the named Ayla session. The flow helpers build on each other: toNetworkList, then
 * joinHomeNetwork (toNameScreen does both), then toRoomScreen. Results reach the screens as work
 * posted to the main looper, so most helpers end with later() and return only after it has run.
 */
package com.welvibex.wiser.deviceprovision

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.util.SparseArray
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.InMemoryCloud
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.about.privacy.Privacy
import com.welvibex.wiser.ui.deviceprovision.AddDeviceFragment
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeFragment
import com.welvibex.wiser.ui.deviceprovision.qrcodesetup.ScanBarcodeFragment
import com.welvibex.wiser.ui.deviceprovision.setupdevice.DeviceNameFragment
import com.welvibex.wiser.ui.deviceprovision.setuproom.SingleAdapter
import com.welvibex.wiser.ui.deviceprovision.wifisetup.DeviceManualSetupNetworkFragment
import com.welvibex.wiser.ui.deviceprovision.wifisetup.DeviceSelectNetworkFragment
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.util.CommonFunc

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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

/**
 * Used both to sign the user in and, in one test, to register an extra device to the same account.
 */
const val EMAIL = "ann@example.com"

/** Helpers for the set-up screens: the flow's shared state, time, dialogs, lists and datums. */
object Setup {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up by name on each use, so it is the session made by the sign-in in fresh().
     */
    val session get() = AylaNetworks.sharedInstance().getSessionManager("WiserSession")

    /** A signed-in user with the permissions granted and no set-up left over from another test. */
    fun fresh() {
        // The cloud is emptied before the sign-in, so the account is created in the fresh cloud.
        InMemoryCloud.reset()
        Screens.online()
        Accounts.signedIn(EMAIL)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        // These fields are static, so a new activity does not reset them; a value left by an
        // earlier test, such as a QR flag or a device name, would change the path this test takes.
        DeviceHomeActivity.apply {
            _setup = null; _setupController = null; _setupDevice = null; _registeredDevice = null
            _tagScreen = ""; _deviceSSIDName = ""; _deviceSSIDPassword = ""; _devicetypeName = ""
            _isfromScanQRScreen = false; _deviceName = ""; _deviceRoomName = ""; _deviceIconName = ""
            _deviceDSN = ""; discoverOnly24GHzNetworks = false; onboardingsuccess = false
        }
        SingleAdapter.roomIndex = -1; SingleAdapter.roomNameFlag = false; SingleAdapter.isRoomOrderAvail = false
    }

    /** Lets time pass; a little at least, so that a frame runs and the screen's posted work with it. */
    fun later(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds).plusMillis(50))

    /**
     * Returns the view itself, and idles after the click so the click's posted results have run
     * before the next step.
     */
    fun View.tap() = also { performClick(); later() }

    /**
     * This is the last dialog shown, even if it has since been closed, which is why tests check
     * isShowing.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun Dialog.text() = Screens.texts(window!!.decorView).joinToString("\n")

    /**
     * The "from" extra tells the hub which screen opened it; tests pass other values to see where
     * skipping to home leads.
     */
    fun hub(from: String = "DeviceListActivity") = Screens.launch(DeviceHomeActivity::class.java,
        Intent(app, DeviceHomeActivity::class.java).putExtra("from", from))

    /**
     * The fragment now in the hub's container; the !! fails the test if there is none.
     */
    fun DeviceHomeActivity.screen() = supportFragmentManager.findFragmentById(R.id.fragment_container_device)!!

    fun DeviceHomeActivity.title() = findViewById<TextView>(R.id.txtTitle).text.toString()

    fun DeviceHomeActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The rows a list shows, laid out on a phone-sized screen. */
    fun rows(list: RecyclerView): List<View> {
        // A RecyclerView creates its children only during layout, so without measure and layout
        // the list would report no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Matches on a text prefix, so a row whose text goes on past the wanted name still matches;
     * first() throws if no row matches.
     */
    fun DeviceHomeActivity.row(text: String) =
        rows(findViewById(R.id.recyclerView)).first { Screens.texts(it).any { t -> t.startsWith(text) } }

    /** From the hub to the networks the device sees: the type chosen by hand, the device AP typed in. */
    fun toNetworkList(hub: DeviceHomeActivity, card: Int = R.id.card_view1, ap: String = "Wiser-000001", join: Boolean = true) {
        // Add by hand, pick a type card, confirm it, go on, then type the device's network name
        // and join.
        hub.findViewById<View>(R.id.btnAddManual).tap()
        hub.findViewById<View>(card).tap()
        hub.findViewById<View>(R.id.btn_done).tap()
        hub.findViewById<View>(R.id.btnNext).tap()
        dialog().findViewById<EditText>(R.id.editdevicessid).setText(ap)
        dialog().findViewById<View>(R.id.txtJoin).tap()
        // After 2 s the hub asks whether to join the device's network, and the second Join answers
        // it; join = false leaves that prompt open.
        later(2)
        if (join) dialog().findViewById<View>(R.id.txtJoin).tap()
    }

    /** Picks the home network in the device's list, types its password and lets the device join. */
    fun joinHomeNetwork(hub: DeviceHomeActivity, ssid: String = "HomeWiFi", password: String = "homepass123") {
        hub.row(ssid).tap()
        dialog().findViewById<EditText>(R.id.editwifipwd).setText(password)
        dialog().findViewById<View>(R.id.txtJoin).tap()
        // 16 s is enough for the device to join and be registered; one test shows the name screen
        // after this wait.
        later(16)
    }

    fun toNameScreen(hub: DeviceHomeActivity, card: Int = R.id.card_view1, ap: String = "Wiser-000001") {
        toNetworkList(hub, card, ap)
        joinHomeNetwork(hub)
    }

    /** Through naming and the icon grid to the room screen. */
    fun toRoomScreen(hub: DeviceHomeActivity, name: String) {
        toNameScreen(hub)
        hub.type(R.id.editNetname, name)
        hub.findViewById<View>(R.id.btnNext).tap()
        // Picks the first icon in the grid so that Next is taken and the room screen follows.
        rows(hub.findViewById(R.id.recyclerView))[0].tap()
        hub.findViewById<View>(R.id.btnNext).tap()
    }

    /** The processor that the QR screen's detector hands each frame to. */
    @Suppress("UNCHECKED_CAST")
    fun processor(hub: DeviceHomeActivity): Detector.Processor<Barcode?> {
        val detector = ScanBarcodeFragment::class.java.getDeclaredField("barcodeDetector")
            .apply { isAccessible = true }.get(hub.screen()) as Detector<*>
        return Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
            .apply { isAccessible = true }.get(detector) as Detector.Processor<Barcode?>
    }

    /** A frame holding a Wi-Fi code [raw] ("WIFI:S:<ssid>;...;P:<password>;..."), as the detector finds it. */
    fun scan(processor: Detector.Processor<Barcode?>, raw: String) {
        // Splits on ";" and then at the first ":". For "WIFI:S:Wiser-000002;T:WPA;P:ap-secret;;"
        // this gives S=Wiser-000002, T=WPA and P=ap-secret, while the empty pieces give an unused
        // "" key. If a code has no P field, the password is null.
        val fields = raw.removePrefix("WIFI:").split(";").associate { it.substringBefore(":") to it.substringAfter(":") }
        val code = Barcode().apply {
            rawValue = raw
            displayValue = fields["S"]
            wifi = Barcode.WiFi().apply { ssid = fields["S"]; password = fields["P"] }
        }
        // A single code is stored under key 0, and the last argument marks the detector as
        // operational.
        processor.receiveDetections(Detector.Detections(SparseArray<Barcode?>().apply { put(0, code) }, Frame.Metadata(), true))
        later()
    }

    fun datums(): Map<String, String> {
        var all = mapOf<String, String>()
        // The map is filled by a callback on the main looper, so until later() runs it is still
        // empty; a fetch error fails the test.
        session.fetchAylaDatums({ list -> all = list.associate { it.key to it.value } }, { throw AssertionError(it.toString()) })
        later()
        return all
    }

    fun putDatum(key: String, value: String) {
        session.createDatum(key, value, {}, { throw AssertionError(it.toString()) })
        later()
    }

    fun deviceDatum(dsn: String, key: String): String? {
        var value: String? = null
        // Errors are ignored, so a missing datum gives null, as the icon check in
        // theNextDeviceAfterAddMoreStartsWithNoIcon expects; the device must already be known to
        // the session.
        session.deviceManager.deviceWithDSN(dsn)!!.fetchAylaDatum(key, { value = it.value }, {})
        later()
        return value
    }
}

@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {
    @Before
    fun signedIn() = Setup.fresh()

    @Test
    fun hubWarnsOfLocationAndWifiAsksForPermissionsAndSkipsHome() = with(Setup) {
        // Coarse location stays granted from fresh(), so only fine location and camera are
        // requested, in that order, under code 1.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        app.getSystemService(WifiManager::class.java).isWifiEnabled = false
        val hub = hub("RoomFragment")

        assertEquals(hub.getString(R.string.Title_YourHome), hub.title())
        val asked = shadowOf(hub).lastRequestedPermission
        assertEquals(1, asked.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The location and Wi-Fi warnings come out in the order they were shown, which the
        // destructuring relies on.
        val (location, wifi) = ShadowDialog.getShownDialogs().map { it as AlertDialog }
        assertEquals(listOf(hub.getString(R.string.txt_title_location), hub.getString(R.string.txt_title_wifi)),
            listOf(location, wifi).map { shadowOf(it).title.toString() })
        location.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(hub).nextStartedActivity.action)
        wifi.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(hub).nextStartedActivity.action)

        // Opened from "RoomFragment", skipping leads to the home screen; opened from
        // "DeviceDetailsActivity", the hub simply finishes.
        hub.findViewById<View>(R.id.ll_goto_home).tap()
        assertEquals(hub.getString(R.string.skip_msg), shadowOf(dialog() as AlertDialog).message.toString())
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).tap()
        assertTrue(Screens.next(hub) is HomeScreenActivity)

        val fromDetails = hub("DeviceDetailsActivity")
        fromDetails.findViewById<View>(R.id.ll_goto_home).tap()
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).tap()
        assertTrue(fromDetails.isFinishing)
    }

    @Test
    fun deviceTypeByHandThenJoinModeAsksForTheDeviceNetwork() = with(Setup) {
        val hub = hub()
        hub.findViewById<View>(R.id.btnAddManual).tap()
        // Done with no card chosen stays on the type screen.
        hub.findViewById<View>(R.id.btn_done).tap()
        assertTrue(hub.screen() is AddDeviceFragment)

        hub.findViewById<View>(R.id.card_view2).tap()
        hub.findViewById<View>(R.id.btn_done).tap()
        assertEquals(hub.getString(R.string.DimmerSetup), hub.title())
        assertTrue(hub.findViewById<TextView>(R.id.txtDesc).text.startsWith(hub.getString(R.string.device_join_mode_1)))

        hub.findViewById<View>(R.id.btnNext).tap()
        val popup = dialog()
        popup.findViewById<View>(R.id.txtJoin).tap()
        // Joining with no network name typed opens a message over the popup; the popup is kept in
        // a variable because dialog() now returns the message.
        assertEquals(hub.getString(R.string.ValidSSIDPassword), dialog().text().lines().first())
        dialog().findViewById<View>(R.id.txtOK).tap()
        popup.findViewById<EditText>(R.id.editdevicessid).setText("Wiser-000002")
        popup.findViewById<View>(R.id.txtJoin).tap()
        assertTrue(hub.screen() is DeviceSelectNetworkFragment)
        later(2)
        // The join prompt appears only after 2 s and names the network that was typed.
        assertTrue(dialog().text().contains(hub.getString(R.string.txt_wiser_home_tojoin) + " Wiser-000002?"))
    }

    @Test
    fun leavingTheNetworkScreenAtOnceBringsNoJoinPromptLater() = with(Setup) {
        val hub = hub()
        hub.findViewById<View>(R.id.btnAddManual).tap()
        hub.findViewById<View>(R.id.card_view1).tap()
        hub.findViewById<View>(R.id.btn_done).tap()
        hub.findViewById<View>(R.id.btnNext).tap()
        dialog().findViewById<EditText>(R.id.editdevicessid).setText("Wiser-000001")
        dialog().findViewById<View>(R.id.txtJoin).tap()
        // Leaving at once must cancel the delayed prompt, so every shown dialog is searched, not
        // just the latest.
        hub.onBackPressed()
        later(2)
        val prompt = hub.getString(R.string.txt_wiser_home_tojoin) + " Wiser-000001?"
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.text().contains(prompt) })
    }

    @Test
    fun scannedCodeGivesTheTypeAndTheDeviceNetwork() = with(Setup) {
        ShadowChoreographer.setPaused(true) // frames of the endless scan-line animation then take time
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val hub = hub()
        hub.findViewById<View>(R.id.btnScanQRcode).tap()
        // The scan button asks for the camera under code 203, and the denied result below opens
        // the camera-permission dialog.
        assertEquals(203, shadowOf(hub).lastRequestedPermission.requestCode)
        hub.onRequestPermissionsResult(203, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(hub.getString(R.string.CameraPermissions), shadowOf(dialog() as AlertDialog).title.toString())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        hub.onRequestPermissionsResult(203, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        later()

        val processor = processor(hub)
        // An empty frame comes first and must not stop the scan before the real code arrives.
        processor.receiveDetections(Detector.Detections(SparseArray(), Frame.Metadata(), true))
        scan(processor, "WIFI:S:Wiser-000002;T:WPA;P:ap-secret;OEM:SQR226U1XXW;;")
        assertEquals("Wiser-000002", hub.findViewById<TextView>(R.id.txtBarcodeValue).text.toString())
        assertTrue(dialog().text().contains("Wiser-000002") && dialog().text().contains("ap-secret"))

        dialog().findViewById<View>(R.id.txtJoin).tap()
        // The scanned code sets the generic device title and the join-mode text, with no type
        // chosen by hand.
        assertEquals(hub.getString(R.string.DeviceSetup), hub.title())
        assertTrue(hub.findViewById<TextView>(R.id.txtDesc).text.startsWith(hub.getString(R.string.device_join_mode_1)))
        hub.findViewById<View>(R.id.btnNext).tap()
        later(2)
        dialog().findViewById<View>(R.id.txtJoin).tap()
        assertEquals(hub.getString(R.string.txt_select_device_device), hub.findViewById<TextView>(R.id.txtSelNetDesc).text.toString())
    }

    @Test
    fun aCodeWithNoModelAfterACancelledOneAsksForTheType() = with(Setup) {
        ShadowChoreographer.setPaused(true)
        val hub = hub()
        hub.findViewById<View>(R.id.btnScanQRcode).tap()
        val processor = processor(hub)
        scan(processor, "WIFI:S:Wiser-000002;T:WPA;P:ap-secret;OEM:SQR226U1XXW;;")
        // The first code is cancelled; the second has no model field, so joining must ask for the
        // type instead of keeping the first code's.
        dialog().findViewById<View>(R.id.txtCancel).tap()
        scan(processor, "WIFI:S:Wiser-000003;T:WPA;P:ap-secret;;")
        dialog().findViewById<View>(R.id.txtJoin).tap()
        assertTrue(hub.screen() is AddDeviceFragment)
    }

    @Test
    fun theNextDeviceAfterAddMoreStartsWithNoIcon() = with(Setup) {
        val hub = hub()
        toRoomScreen(hub, "Hall light")
        hub.type(R.id.editRoomname, "Hall")
        hub.findViewById<View>(R.id.btnSubmit).tap()
        // Starts a second device after the first was placed in Hall, then presses Next on the icon
        // grid without picking an icon.
        hub.findViewById<View>(R.id.btnAddmore).tap()
        toNetworkList(hub, ap = "Wiser-000002")
        joinHomeNetwork(hub)
        hub.type(R.id.editNetname, "Desk lamp")
        hub.findViewById<View>(R.id.btnNext).tap()
        hub.findViewById<View>(R.id.btnNext).tap()
        assertTrue(dialog().text().contains(hub.getString(R.string.deviceicon_name)))
        // Nothing was stored for the second device, so no icon carried over from the first.
        assertNull(deviceDatum("WX0000000002", "DeviceIcon"))
    }

    @Test
    fun addedDeviceShowsInItsRoomOnTheHomeScreen() = with(Setup) {
        val home = Screens.launch(HomeScreenActivity::class.java)
        home.findViewById<View>(R.id.imgAddRoom).tap()
        val hub = Screens.next(home) as DeviceHomeActivity
        toNetworkList(hub)
        // The device's scan offers both networks in this order, one text per row.
        assertEquals(listOf("HomeWiFi", "GuestWiFi"), rows(hub.findViewById(R.id.recyclerView)).flatMap { Screens.texts(it) })

        hub.row("HomeWiFi").tap()
        dialog().findViewById<EditText>(R.id.editwifipwd).setText("homepass123")
        dialog().findViewById<View>(R.id.txtJoin).tap()
        // While joining, the connecting text names the switch, the type from card_view1.
        assertEquals(hub.getString(R.string.ConnectingYourSwitch), hub.findViewById<TextView>(R.id.txtConnecting).text.toString())
        later(16)
        assertTrue(hub.screen() is DeviceNameFragment)
        assertEquals("WX0000000001", session.deviceManager.deviceWithDSN("WX0000000001")?.dsn)

        hub.type(R.id.editNetname, "Hall light")
        hub.findViewById<View>(R.id.btnNext).tap()
        // Searching "swi" leaves only the Switch icon, and picking it colours its card.
        hub.type(R.id.editSearch, "swi")
        val icons = rows(hub.findViewById(R.id.recyclerView))
        assertEquals(listOf(hub.getString(R.string.Switch)), icons.flatMap { Screens.texts(it) })
        icons[0].tap()
        assertEquals(Color.parseColor("#3DCD58"), (icons[0].findViewById<View>(R.id.cl_layout).background as ColorDrawable).color)
        hub.findViewById<View>(R.id.btnNext).tap()
        assertEquals("Switch", deviceDatum("WX0000000001", "DeviceIcon"))

        hub.type(R.id.editRoomname, "Hall")
        hub.findViewById<View>(R.id.btnSubmit).tap()
        assertEquals("Hall light has been added to Hall.", hub.findViewById<TextView>(R.id.txtDeviceroomname).text.toString())
        hub.findViewById<View>(R.id.btnGoToHome).tap()
        val back = Screens.next(hub)
        val rooms = back.findViewById<RecyclerView>(R.id.recyclerview_user_list)
        // Tapping the Hall row opens it, and the new device is listed right beneath it.
        rows(rooms).single { Screens.texts(it) == listOf("Hall") }.tap()
        assertEquals(listOf("Hall", "Hall light"), rows(rooms).flatMap { Screens.texts(it) }.take(2))
    }

    @Test
    fun wrongHomePasswordRetriesOnceThenAsksToRestart() = with(Setup) {
        val hub = hub()
        toNetworkList(hub)
        // Dialogs are counted from here, so that only those shown after the home network join are
        // seen.
        val before = ShadowDialog.getShownDialogs().size
        joinHomeNetwork(hub, password = "wrong")
        later(2)
        // Exactly two dialogs follow the wrong password, and the last asks to start again;
        // accepting it returns to the hub's first screen.
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size)
        assertEquals(hub.getString(R.string.Onboarding_ErrorIncorrectWifiPassword) + "\n" + hub.getString(R.string.txt_restart),
            shadowOf(dialog() as AlertDialog).message.toString())
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).tap()
        assertTrue(hub.screen() is DeviceHomeFragment)
    }

    @Test
    fun unreachableCloudRetriesThreeTimesSilentlyThenAsksToRestart() = with(Setup) {
        val hub = hub()
        toNetworkList(hub)
        InMemoryCloud.setOffline(true)
        val before = ShadowDialog.getShownDialogs().size
        joinHomeNetwork(hub)
        // With the cloud offline, one dialog has appeared by 4 s and a second by 2 s later, and
        // that one asks to start again.
        later(4)
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size)
        later(2)
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size)
        assertEquals(hub.getString(R.string.txt_desc_unable_resolve_host) + hub.getString(R.string.environment) + " )\n" +
            hub.getString(R.string.txt_restart), shadowOf(dialog() as AlertDialog).message.toString())
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).tap()
        assertTrue(hub.screen() is DeviceHomeFragment)
        // No device was registered after the restart.
        assertTrue(session.deviceManager.deviceWithDSN("WX0000000001") == null)
    }

    @Test
    fun anEmptyDeviceScanIsTriedAgainWithTheDeviceStillInJoinMode() = with(Setup) {
        val hub = hub()
        toNetworkList(hub)
        val networks = InMemoryCloud.device("WX0000000001").networks
        val seen = networks.toList()
        // The device's network list is emptied for the join and then refilled, so only a later
        // scan sees networks; 18 s is long enough for that scan and the join.
        networks.clear()
        joinHomeNetwork(hub)
        networks.addAll(seen)
        later(18)
        assertTrue(hub.screen() is DeviceNameFragment)
        assertEquals("WX0000000001", session.deviceManager.deviceWithDSN("WX0000000001")?.dsn)
    }

    @Test
    fun networkTypedByHandWhenTheDeviceListFails() = with(Setup) {
        val hub = hub()
        toNetworkList(hub, join = false)
        // Clicked without idling, then single tasks are run until the device object exists (50 at
        // most), so it leaves join mode before its network list loads.
        dialog().findViewById<View>(R.id.txtJoin).performClick()
        repeat(50) { if (DeviceHomeActivity._setupDevice == null) shadowOf(Looper.getMainLooper()).runOneTask() }
        InMemoryCloud.leaveApMode(InMemoryCloud.device("WX0000000001"))
        later()
        hub.findViewById<View>(R.id.txtcantSeeNet).tap()
        assertTrue(hub.screen() is DeviceManualSetupNetworkFragment)

        val next = hub.findViewById<View>(R.id.bt_next)
        hub.type(R.id.et_NetworkName, " HomeWiFi ")
        hub.type(R.id.et_Password, "homepass123")
        // Next stays disabled until name, password and security are all filled in.
        assertFalse(next.isEnabled)
        hub.type(R.id.et_webSecurity, "WPA2")
        assertTrue(next.isEnabled)
        next.tap()
        // The typed " HomeWiFi " shows without its leading space.
        assertEquals("HomeWiFi " + hub.getString(R.string.Network), hub.findViewById<TextView>(R.id.txtHomeNetwork).text.toString())
    }

    @Test
    fun savedConfigurationNamesAndPlacesTheDevice() = with(Setup) {
        // Front_Yard already holds another device, so the check below shows that the new DSN is
        // added after it rather than replacing it.
        InMemoryCloud.registerDevice(EMAIL, "WX0000000002")
        putDatum("Front_Yard", "WX0000000002")
        putDatum("RoomOrder", "Front_Yard")
        // The saved entry's network matches the home network joined, so the name screen offers its
        // name and its room, with the room's datum key written "Front Yard".
        CommonFunc.savePreferencesData(app, CommonFunc.DEVICE_CONFIG, """[{"name":"Porch light","icon":"Outlet",
            "location":"Front Yard","ssid":"HomeWiFi","type":"SQR141U1XXW","macid":"02:00:00:00:00:01","impoetName":"auto_config"}]""")
        val hub = hub()
        toNameScreen(hub)
        assertEquals("Porch light", hub.findViewById<TextView>(R.id.tvDeviceName).text.toString())
        assertEquals("Front Yard", hub.findViewById<TextView>(R.id.tvRoomName).text.toString())

        InMemoryCloud.setOffline(true)
        hub.findViewById<View>(R.id.btnOldConfig).tap()
        // Offline, the saved set-up fails and no loader is left on screen.
        assertFalse(dialog().isShowing)
        InMemoryCloud.setOffline(false)
        hub.findViewById<View>(R.id.btnOldConfig).tap()
        assertEquals("Porch light has been added to Front Yard.", hub.findViewById<TextView>(R.id.txtDeviceroomname).text.toString())
        // The new DSN is appended after the existing one, with a comma between them.
        assertEquals("WX0000000002,WX0000000001", datums()["Front_Yard"])
        assertEquals("Outlet", deviceDatum("WX0000000001", "DeviceIcon"))
        assertEquals("Porch light", session.deviceManager.deviceWithDSN("WX0000000001")!!.productName)

        hub.findViewById<View>(R.id.btnAddmore).tap()
        assertTrue(hub.screen() is DeviceHomeFragment)
    }

    @Test
    fun nameTypedOnItsOwnScreenAndRenameErrorClosesTheLoader() = with(Setup) {
        val hub = hub()
        toNameScreen(hub)
        // The name is typed on its own screen, and saving it closes that screen and shows the name
        // on the hub.
        hub.findViewById<View>(R.id.imgDeviceName).tap()
        val naming = Screens.next(hub)
        naming.findViewById<EditText>(R.id.editDeviceName).setText("Desk lamp")
        naming.findViewById<View>(R.id.btnSave).tap()
        assertTrue(naming.isFinishing)
        assertEquals("Desk lamp", hub.findViewById<TextView>(R.id.tvDeviceName).text.toString())
        // Next sends the typed name, still empty.
        assertFalse(hub.findViewById<View>(R.id.btnNext).isEnabled)

        InMemoryCloud.setOffline(true)
        hub.type(R.id.editNetname, "Desk lamp")
        hub.findViewById<View>(R.id.btnNext).tap()
        // The failed rename closes its loader, and the hub stays on the name screen.
        assertFalse(dialog().isShowing)
        assertTrue(hub.screen() is DeviceNameFragment)
    }

    @Test
    fun roomListThatFailsToLoadOnSubmitClosesTheLoaderWithAMessage() = with(Setup) {
        val hub = hub()
        toRoomScreen(hub, "Desk lamp")
        InMemoryCloud.setOffline(true)
        hub.type(R.id.editRoomname, "Hall")
        hub.findViewById<View>(R.id.btnSubmit).tap()
        // The message comes first in the latest dialog, and it is the only dialog showing, so the
        // loader was closed.
        assertEquals(hub.getString(R.string.Something_went_wrong), dialog().text().lines().first())
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    @Test
    fun troubleshootingEntriesOpenTheirPages() = with(Setup) {
        val hub = hub()
        hub.findViewById<View>(R.id.btnTroubleshoot).tap()
        assertEquals(hub.getString(R.string.troubleshoot), hub.title())
        val entries = rows(hub.findViewById(R.id.recyclerView))
        assertEquals("Switch setup help", Screens.texts(entries[0]).first())
        // Tapping the first entry opens the Privacy screen, which gets the entry's title and page
        // address as extras.
        entries[0].findViewById<View>(R.id.ll_tb).tap()
        val page = shadowOf(hub).nextStartedActivity
        assertEquals(Privacy::class.java.name, page.component!!.className)
        assertEquals("Switch setup help", page.getStringExtra("title"))
        assertEquals("https://www.vendor.example/us/en/support/wiser/switch-setup", page.getStringExtra("url"))
    }
}
