/*
 * Drives the home screen's account, address-form and map fragments after a real login. It uses
 * HomeScreens for navigation and the Ayla session to seed and read the stored profile directly.
 * HomeScreens clears HomeScreenActivity's static fields before each login, because they outlive
 * any single activity. geocoderFinds replaces the binder-level location service so Geocoder
 * lookups answer from the test, and until polls the looper for work finished off the main thread.
 * The tests cover the profile view, hand-edited addresses with country mapping, save-button rules,
 * a failed fetch with retry, map confirmation and the location permission prompts.
 */
package com.welvibex.wiser.account

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.ILocationManager
import android.location.provider.ForwardGeocodeRequest
import android.location.provider.IGeocodeCallback
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.account.map.MapFragment
import com.welvibex.wiser.ui.account.myhome.UserProfileFragment
import com.welvibex.wiser.ui.changepassword.ChangePasswordFragment
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.login.LoginActivity
import com.welvibex.wiser.util.CommonFunc

import java.lang.reflect.Proxy
import java.util.Collections
import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast

/** The home screen reached by logging in, and its fragments as a person walks through them. */
object HomeScreens {
    /**
     * The login e-mail used by signedIn and checked against the account screen.
     */
    const val EMAIL = "ann@example.com"

    /** Logs in on the login screen; with located, location may be used. */
    fun signedIn(located: Boolean = false): HomeScreenActivity {
        // Fine location is granted only on request, so the permission test can start with it
        // withheld.
        if (located) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // These statics on HomeScreenActivity, and CommonFunc.app_open_status, are reset before
        // every login so that address or location state from an earlier test cannot carry over.
        HomeScreenActivity.aylaUserObj = null
        HomeScreenActivity.isCurrentLocation = false
        HomeScreenActivity.addressArray = null
        HomeScreenActivity.locationUpdateMsg = ""
        HomeScreenActivity.locationUpdateText = ""
        CommonFunc.app_open_status = false
        Screens.online()
        Accounts.confirmed(EMAIL)
        // Fills and clicks the login fields directly, without Person's shown-and-enabled checks,
        // and expects the home screen next.
        val login = Screens.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.editEmail).setText(EMAIL)
        login.findViewById<EditText>(R.id.editPassword).setText("Secret123")
        login.findViewById<View>(R.id.btnLogin).performClick()
        return Screens.next(login) as HomeScreenActivity
    }

    /**
     * The fragment currently in fragment_container; the !! fails when none is attached.
     */
    fun fragment(home: HomeScreenActivity) = home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /**
     * Looks only inside the shown fragment; requireView throws if that fragment has no view yet.
     */
    fun <T : View> view(home: HomeScreenActivity, id: Int): T = fragment(home).requireView().findViewById(id)

    /** Taps a view of the shown fragment, or of the home screen's own bar. */
    fun tap(home: HomeScreenActivity, id: Int) {
        (fragment(home).view?.findViewById(id) ?: home.findViewById<View>(id)).performClick()
        // Idles the main looper so work posted by the click, such as fragment transactions, is
        // done before the next check.
        Screens.idle()
    }

    fun title(home: HomeScreenActivity) = home.findViewById<TextView>(R.id.txtTitle).text.toString()

    /**
     * Collects every text in the newest dialog's window, so a test can compare title, message and
     * button labels as one list.
     */
    fun dialogTexts(): List<String> = Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Clicks inside the newest dialog, then idles so whatever the click posts has run.
     */
    fun dialogTap(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        Screens.idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * The app's session under the name WiserSession; profile and homeWithAddress read and write
     * the cloud profile through it.
     */
    private val session get() = AylaNetworks.sharedInstance().getSessionManager("WiserSession")

    @Before
    fun emptyCloud() = InMemoryCloud.reset()

    private fun profile(): AylaUser {
        var user: AylaUser? = null
        // The answer arrives through the looper, so the test idles before reading user. A failure
        // throws, and no answer at all fails at the !!.
        session.fetchUserProfile({ user = it }, { throw AssertionError(it.toString()) })
        Screens.idle()
        return user!!
    }

    private fun homeWithAddress(street: String, city: String, state: String, zip: String, country: String,
                                located: Boolean = false): HomeScreenActivity {
        val home = HomeScreens.signedIn(located)
        val address = AylaUser()
        address.street = street
        address.city = city
        address.state = state
        address.zip = zip
        address.country = country
        // The address is written to the cloud after login, so the screens have to load it from the
        // profile rather than from the form.
        session.updateUserProfile(address, {}, { throw AssertionError(it.toString()) })
        Screens.idle()
        return home
    }

    /**
     * The phone's geocoding service behind android.location.Geocoder (Robolectric has none): every
     * place name is found at lat, lng. Returns the names asked for.
     */
    private fun geocoderFinds(lat: Double, lng: Double): List<String> {
        // Synchronized because the proxy may be called on a geocoding thread while the test reads
        // the list.
        val asked = Collections.synchronizedList(mutableListOf<String>())
        // Every ILocationManager call goes through this one handler. Only forwardGeocode gets an
        // answer: it records the requested name and returns a single Address at lat, lng.
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILocationManager::class.java)) { _, method, args ->
            if (method.name == "forwardGeocode") {
                asked += (args[0] as ForwardGeocodeRequest).locationName
                (args[1] as IGeocodeCallback).onResults(listOf(Address(Locale.US).apply { latitude = lat; longitude = lng }))
            }
            // Other calls return false when their return type is primitive boolean and null
            // otherwise, because a proxy cannot hand back null for a boolean.
            if (method.returnType == java.lang.Boolean.TYPE) false else null
        } as ILocationManager
        // Registered under LOCATION_SERVICE, so location lookups made by the app reach this proxy.
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager::class.java, service)
        return asked
    }

    /**
     * Tries up to 500 times, idling and then sleeping 10 ms each round, so it waits at least about
     * 5 seconds before throwing.
     */
    private fun until(done: () -> Boolean) {
        repeat(500) {
            Screens.idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun openAccount(home: HomeScreenActivity) {
        HomeScreens.tap(home, R.id.imgSettings)
        HomeScreens.tap(home, R.id.txtAccount)
    }

    /**
     * Walks settings, account, location and address card in that order, since each tap opens the
     * next screen, then checks the form arrived.
     */
    private fun openAddressForm(home: HomeScreenActivity) {
        openAccount(home)
        HomeScreens.tap(home, R.id.txtLocation)
        HomeScreens.tap(home, R.id.cv_address)
        assertTrue(HomeScreens.fragment(home) is UserProfileFragment)
    }

    /** The title of the shown "turn on location" message, or null. */
    private fun locationMessage() =
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).title?.toString() }

    private fun field(home: HomeScreenActivity, id: Int) = HomeScreens.view<EditText>(home, id)

    @Test
    fun accountShowsTheProfileAndLeadsToTheMapPasswordAndLogOut() {
        val asked = geocoderFinds(38.9, -77.04)
        val home = homeWithAddress("1600 Pennsylvania Ave NW,Suite 5", "Washington", "DC", "20500", "United States", true)
        openAccount(home)
        // The shown address joins street parts, city, state, zip and country with ", ", so the
        // stored "NW,Suite 5" is displayed as "NW, Suite 5".
        val address = "1600 Pennsylvania Ave NW, Suite 5, Washington, DC, 20500, United States"
        assertEquals("Account", HomeScreens.title(home))
        assertEquals(HomeScreens.EMAIL, HomeScreens.view<TextView>(home, R.id.tv_email).text.toString())
        assertEquals(address, HomeScreens.view<TextView>(home, R.id.tv_address).text.toString())
        // The geocode result arrives asynchronously, so the test polls until locationUpdateMsg is
        // filled in.
        until { HomeScreenActivity.locationUpdateMsg != "" }
        assertEquals(1, asked.size)
        // Exactly one lookup was made, and the second comma-separated part of the message is
        // lat~lng from the stub: 38.9 and -77.04 give "38.9~-77.04".
        assertEquals("38.9~-77.04", HomeScreenActivity.locationUpdateMsg!!.split(",")[1])

        HomeScreens.tap(home, R.id.txtLocation)
        assertTrue(HomeScreens.fragment(home) is MapFragment)
        assertEquals("Set location", HomeScreens.title(home))
        assertEquals(address, HomeScreens.view<TextView>(home, R.id.textAddress).text.toString())
        // Opening the map with a known address raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast())

        // Back returns to the account screen, where the change-password entry is tapped.
        home.onBackPressed()
        Screens.idle()
        HomeScreens.tap(home, R.id.txtChangePW)
        assertTrue(HomeScreens.fragment(home) is ChangePasswordFragment)
        assertEquals("Change password", HomeScreens.title(home))

        home.onBackPressed()
        Screens.idle()
        HomeScreens.tap(home, R.id.txtlogout)
        // Logging out asks first, in a dialog with these texts in this order.
        assertEquals(listOf("Log out", "Are you sure you want to log out?", "Cancel", "Yes"), HomeScreens.dialogTexts())
    }

    @Test
    fun homeAddressIsEditedByHandAndTheCountryMappedToTheCloudValue() {
        geocoderFinds(30.27, -97.74)
        val home = homeWithAddress("1 Main St", "Austin", "TX", "73301", "United States")
        openAddressForm(home)
        assertEquals("Set location", HomeScreens.title(home))
        assertEquals("1 Main St", field(home, R.id.editStreet1).text.toString())
        // The profile's "United States" shows as "USA" in the form, and saving maps it back, as
        // the profile read below confirms.
        assertEquals("USA", field(home, R.id.editCountry).text.toString())

        field(home, R.id.editStreet2).setText("Apt 4")
        HomeScreens.tap(home, R.id.btnChangeAddress)
        assertEquals(listOf("Address updated", "Your address has been updated successfully.", "OK"), HomeScreens.dialogTexts())
        // The two street fields are joined into the profile's single street with ", ": "1 Main St"
        // and "Apt 4" give "1 Main St, Apt 4".
        assertEquals("1 Main St, Apt 4", profile().street)
        assertEquals("United States", profile().country)
        HomeScreens.dialogTap(R.id.txtOK)
        assertTrue(HomeScreens.fragment(home) is MapFragment)

        HomeScreens.tap(home, R.id.cv_address)
        // Reopening the form splits the stored street again; the trim allows for a leading space
        // left by the split.
        assertEquals("Apt 4", field(home, R.id.editStreet2).text.toString().trim())
        HomeScreens.tap(home, R.id.editCountry)
        val picker = ShadowDialog.getLatestDialog()
        val spinner = picker.findViewById<Spinner>(R.id.spi_country)
        // The picker lists three countries in this order, so selection 1 is Mexico.
        assertEquals(listOf("Canada", "Mexico", "USA"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        spinner.setSelection(1)
        Screens.idle()
        picker.findViewById<Button>(R.id.btnSet).performClick()
        assertEquals("Mexico", field(home, R.id.editCountry).text.toString())
        HomeScreens.tap(home, R.id.btnChangeAddress)
        // Mexico is stored unchanged, unlike USA.
        assertEquals("Mexico", profile().country)
    }

    @Test
    fun saveTappedTwiceLeavesNoLoaderAndLeavingBeforeTheAnswerStillSaves() {
        geocoderFinds(30.27, -97.74)
        val home = homeWithAddress("1 Main St", "Austin", "TX", "73301", "United States")
        openAddressForm(home)
        val save = HomeScreens.view<Button>(home, R.id.btnChangeAddress)
        // Two quick clicks on save must leave no loader. The check counts only dialogs whose class
        // is exactly Dialog, so AlertDialogs and subclasses are not counted.
        save.performClick()
        save.performClick()
        Screens.idle()
        assertEquals(0, ShadowDialog.getShownDialogs().count { it.isShowing && it.javaClass == Dialog::class.java })

        field(home, R.id.editStreet2).setText("Apt 4")
        // Back is pressed right after save, before any idle, and the request still completes and
        // writes the new street.
        save.performClick()
        home.onBackPressed()
        Screens.idle()
        assertEquals("1 Main St, Apt 4", profile().street)
    }

    @Test
    fun addressCanBeSavedOnlyWithStreetCityStateAndZip() {
        val home = homeWithAddress("1 Main St", "Austin", "TX", "73301", "United States")
        openAddressForm(home)
        val save = HomeScreens.view<Button>(home, R.id.btnChangeAddress)
        // Clearing any one of the four required fields disables save, and restoring its text
        // enables it again.
        for (id in listOf(R.id.editStreet1, R.id.editCity, R.id.editState, R.id.editZipCode)) {
            val text = field(home, id).text.toString()
            field(home, id).setText("")
            assertFalse(save.isEnabled)
            field(home, id).setText(text)
            assertTrue(save.isEnabled)
        }
        // Second street line and country may both be blank.
        field(home, R.id.editStreet2).setText("")
        field(home, R.id.editCountry).setText("")
        assertTrue(save.isEnabled)
    }

    @Test
    fun addressFormOffersARetryWhenTheProfileCouldNotBeFetched() {
        val home = HomeScreens.signedIn()
        // Going offline after login makes the profile fetch fail. The account screen shows the
        // toast, and the address form shows the failure dialog.
        InMemoryCloud.setOffline(true)
        openAccount(home)
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
        HomeScreens.tap(home, R.id.txtLocation)
        HomeScreens.tap(home, R.id.cv_address)
        val failed = listOf("Unable to load address", "Your profile could not be loaded. Please try again.", "Cancel", "Retry")
        assertEquals(failed, HomeScreens.dialogTexts())
        val first = ShadowDialog.getLatestDialog()
        // txtOK is the Retry button here. Because the retry fails again while offline, a different
        // dialog with the same texts replaces the first.
        HomeScreens.dialogTap(R.id.txtOK)
        assertNotSame(first, ShadowDialog.getLatestDialog())
        assertEquals(failed, HomeScreens.dialogTexts())
        HomeScreens.dialogTap(R.id.txtCancel)
        // Cancel closes the dialog, and no new one opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun mapConfirmSavesTheLocatedAddressAsTheHomeAddress() {
        geocoderFinds(45.44, -75.69)
        val home = homeWithAddress("1 Main St", "Austin", "TX", "73301", "United States", true)
        openAccount(home)
        HomeScreens.tap(home, R.id.txtLocation)
        val map = HomeScreens.fragment(home) as MapFragment
        val located = Address(Locale.US).apply {
            featureName = "24"; thoroughfare = "Sussex Dr"; locality = "Ottawa"; adminArea = "Ontario"; countryName = "Canada"
        }
        // currentAddressText joins feature name and thoroughfare with a space, then locality,
        // admin area and country with ", ".
        assertEquals("24 Sussex Dr, Ottawa, Ontario, Canada", map.currentAddressText(located))

        // What "use my current location" leaves when the geocoder gave no postal code.
        HomeScreenActivity.addressArray = hashMapOf("add_1" to "24 Sussex Dr", "add_2" to "", "city" to "Ottawa",
            "state" to "Ontario", "country" to "Canada")
        // With isCurrentLocation set, back asks for confirmation before leaving the map; Cancel
        // stays on it with the pending address.
        HomeScreenActivity.isCurrentLocation = true
        home.onBackPressed()
        assertTrue(HomeScreens.dialogTexts().contains("Are you sure?"))
        HomeScreens.dialogTap(R.id.txtCancel)

        // Confirming saves the located fields. The blank postal code leaves the profile's old zip
        // 73301 in place.
        HomeScreens.tap(home, R.id.btnConform)
        assertEquals(listOf("Address updated", "Your address has been updated successfully.", "OK"), HomeScreens.dialogTexts())
        val saved = profile()
        assertEquals(listOf("24 Sussex Dr", "Ottawa", "Ontario", "73301", "Canada"),
            listOf(saved.street.trim(), saved.city, saved.state, saved.zip, saved.country))
        HomeScreens.dialogTap(R.id.txtOK)
        // After OK, the account screen shows the saved address, old zip included.
        assertEquals("24 Sussex Dr, Ottawa, Ontario, 73301, Canada",
            HomeScreens.view<TextView>(home, R.id.tv_address).text.toString())
    }

    @Test
    fun mapLocationButtonWithoutAFixLeavesTheAddress() {
        // Location is granted but no fix is ever supplied, so the location button must leave
        // isCurrentLocation false and the shown text as it was.
        val home = HomeScreens.signedIn(located = true)
        openAccount(home)
        HomeScreens.tap(home, R.id.txtLocation)
        val shown = HomeScreens.view<TextView>(home, R.id.textAddress).text.toString()
        HomeScreens.tap(home, R.id.imgLocation)
        assertFalse(HomeScreenActivity.isCurrentLocation!!)
        assertEquals(shown, HomeScreens.view<TextView>(home, R.id.textAddress).text.toString())
    }

    @Test
    fun locationIsAskedAgainAfterADenialAndSettingsOfferedAfterNeverAskAgain() {
        val home = HomeScreens.signedIn()
        openAccount(home)
        HomeScreens.tap(home, R.id.txtLocation)
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val asked = shadowOf(home).lastRequestedPermission
        // Opening the map without the permission requests fine location alone.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())

        // With the rationale flag set, a denial leads to a fresh request, and so does a later tap
        // on the location button, with no alert.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true)
        home.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        Screens.idle()
        val again = shadowOf(home).lastRequestedPermission
        assertNotSame(asked, again)
        HomeScreens.tap(home, R.id.imgLocation)
        assertNotSame(again, shadowOf(home).lastRequestedPermission)
        assertNull(locationMessage())

        // With the flag cleared, a tap makes no new request (the last one is still the same) and
        // the Location unavailable alert shows instead.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, false)
        val last = shadowOf(home).lastRequestedPermission
        HomeScreens.tap(home, R.id.imgLocation)
        assertEquals(last, shadowOf(home).lastRequestedPermission)
        assertEquals("Location unavailable", locationMessage())
    }
}
