/*
 * Checks the settings reached from the home screen and the screens they open. These are the rows
 * that start screens, the hidden developer options with their log mail, the About links and
 * document viewer online and offline, the time and unit formats, away mode's device list and the
 * energy tab's link. Most checks read the intent an activity started, through started, instead of
 * opening the next screen. rows lays a RecyclerView out at a fixed size so that every item has a
 * view to inspect.
 */
package com.welvibex.wiser.settings

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.account.HomeScreens
import com.welvibex.wiser.ui.about.About
import com.welvibex.wiser.ui.about.privacy.Privacy
import com.welvibex.wiser.ui.awaymode.AwayModeActivity
import com.welvibex.wiser.ui.developer_option.DeveloperOptionActivity
import com.welvibex.wiser.ui.devicemanagement.devicelist.DeviceListActivity
import com.welvibex.wiser.ui.roommanagement.list.RoomListActivity
import com.welvibex.wiser.ui.systemsetting.SystemSettingActivity
import com.welvibex.wiser.util.CommonFunc

import java.util.TimeZone

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun emptyCloud() = InMemoryCloud.reset()

    /**
     * Each call consumes one started intent; the !! fails the test when nothing was started.
     */
    private fun started(from: android.app.Activity) = shadowOf(from).nextStartedActivity!!

    private fun rows(screen: android.app.Activity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.roomRecyclerView)
        // Measured and laid out at 1080 by 1920 so the holders exist; a position without a
        // laid-out holder gives null, which the !! turns into a failure.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun settingsRowsOpenTheirScreens() {
        val home = HomeScreens.signedIn()
        HomeScreens.tap(home, R.id.imgSettings)
        assertEquals("Settings", HomeScreens.title(home))
        // Developer options start hidden.
        assertEquals(View.GONE, HomeScreens.view<View>(home, R.id.con_dev_layout).visibility)
        val screens = mapOf(R.id.txtDevices to DeviceListActivity::class.java, R.id.txtRooms to RoomListActivity::class.java,
            R.id.txtAwayMode to AwayModeActivity::class.java, R.id.txtSystemSettings to SystemSettingActivity::class.java,
            R.id.txtAbout to About::class.java)
        // Each tap is checked against the next started intent before the next row is tapped.
        for ((row, screen) in screens) {
            HomeScreens.tap(home, row)
            assertEquals(screen.name, started(home).component!!.className)
        }
        // Help opens the Privacy document screen, with a title and the help URL as extras.
        HomeScreens.tap(home, R.id.txtHelpOpt)
        val help = started(home)
        assertEquals(Privacy::class.java.name, help.component!!.className)
        assertEquals("Troubleshoot", help.getStringExtra("title"))
        assertEquals(CommonFunc.help_us_en, help.getStringExtra("url"))
        HomeScreens.tap(home, R.id.txtAccount)
        assertEquals("Account", HomeScreens.title(home))
    }

    @Test
    fun sixTapsOnTheSettingsTitleUnlockDeveloperOptions() {
        val home = HomeScreens.signedIn()
        HomeScreens.tap(home, R.id.imgSettings)
        // Five taps keep the developer layout hidden; the sixth stores "1" under DEV_OPTION and
        // shows it.
        repeat(5) { HomeScreens.tap(home, R.id.txtTitle) }
        assertEquals(View.GONE, HomeScreens.view<View>(home, R.id.con_dev_layout).visibility)
        HomeScreens.tap(home, R.id.txtTitle)
        assertEquals("1", CommonFunc.getstringvaluefromkey(home, CommonFunc.DEV_OPTION))
        assertEquals(View.VISIBLE, HomeScreens.view<View>(home, R.id.con_dev_layout).visibility)
        HomeScreens.tap(home, R.id.txtDeveloperOpt)
        assertEquals(DeveloperOptionActivity::class.java.name, started(home).component!!.className)
    }

    @Test
    fun developerOptionsMailTheLogWithTheSystemDetails() {
        val options = Screens.launch(DeveloperOptionActivity::class.java)
        options.findViewById<View>(R.id.txtEmailLogs).performClick()
        // With no app resolving ACTION_SEND of type message/rfc822, the click only shows this
        // toast.
        assertEquals("No e-mail app is set up on this phone.", ShadowToast.getTextOfLatestToast())

        val mailApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Compose" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp)
        options.findViewById<View>(R.id.txtEmailLogs).performClick()
        val chooser = started(options)
        // The mail intent is wrapped in a chooser and read back from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(AylaNetworks.getSupportEmail()), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // Each detail must appear in the body; the assertion message names the one missing.
        for (detail in listOf("Phone model: ${android.os.Build.MODEL}", "SDK Version: ${android.os.Build.VERSION.SDK_INT}",
                "Ayla SDK version: ${AylaNetworks.getVersion()}", "app version: 1.0", "Ayla Service: US Field")) {
            assertTrue(detail, body.contains(detail))
        }
    }

    @Test
    fun aboutShowsTheVersionAndOpensItsLinksAndDocuments() {
        val about = Screens.launch(About::class.java)
        // Version name with the version code in parentheses.
        assertEquals("1.0(1)", about.findViewById<TextView>(R.id.tv_app_version).text.toString())
        about.findViewById<View>(R.id.tv_call_us).performClick()
        assertEquals("tel:1-555-010-0199", started(about).data.toString())
        about.findViewById<View>(R.id.tv_email_us).performClick()
        val mail = started(about).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The mail is also wrapped in a chooser; its mailto URI has the address percent-encoded,
        // followed by a subject.
        assertTrue(mail.data.toString().startsWith("mailto:helpdesk%40vendor.example?subject="))
        about.findViewById<View>(R.id.tv_website).performClick()
        assertEquals(CommonFunc.contact_us_se, started(about).data.toString())
        about.findViewById<View>(R.id.tv_term_of_use).performClick()
        assertEquals(CommonFunc.tc, started(about).getStringExtra("url"))

        // Online, so the document screen loads the page instead of the saved PDF.
        Screens.online()
        about.findViewById<View>(R.id.tv_privacy).performClick()
        val document = Screens.next(about)
        assertEquals("Privacy Policy", document.findViewById<TextView>(R.id.tv_title).text.toString())
        val page = shadowOf(document.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The web view loads a viewer URL carrying the PDF's URL-encoded address as its url
        // parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + java.net.URLEncoder.encode(CommonFunc.privacy_en, "UTF-8"), page)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Scans request ids 0 to 100, and exactly one download request must exist there.
        val saved = shadowOf((0L..100L).mapNotNull { downloads.getRequest(it) }.single())
        assertEquals(CommonFunc.privacy_en, saved.uri.toString())
        // where the offline view reads it
        assertEquals(java.io.File(document.getExternalFilesDir(null), "Privacy Policy_p.pdf").path, saved.destination.path)
    }

    @Test
    fun documentOfflineShowsTheSavedPdf() {
        // Launched without Screens.online, so the screen takes its offline path.
        val intent = Intent(app, Privacy::class.java).putExtra("title", "Privacy Policy").putExtra("url", CommonFunc.privacy_en)
        val document = Screens.launch(Privacy::class.java, intent)
        // Offline, the web view and sfl_about are hidden and the PDF view is shown.
        assertEquals(View.GONE, document.findViewById<View>(R.id.web_view).visibility)
        assertEquals(View.VISIBLE, document.findViewById<View>(R.id.pdfView).visibility)
        assertEquals(View.GONE, document.findViewById<View>(R.id.sfl_about).visibility)
    }

    @Test
    fun systemSettingsShowTheDateAndZoneAndKeepTheChosenFormats() {
        val settings = Screens.launch(SystemSettingActivity::class.java)
        // Each call lays the list out again, so a row read after a dialog shows its current text.
        fun row(i: Int) = rows(settings)[i]
        fun label(i: Int) = Screens.texts(row(i))
        assertEquals("System time and date", label(0)[0])
        // The zone row ends with the default time zone's id.
        assertTrue(label(1)[1].endsWith(TimeZone.getDefault().id))
        // Defaults before any choice: 12-hour and Fahrenheit.
        assertEquals(listOf("Time format", "12-hour"), label(2))
        assertEquals(listOf("Temperature units", "Fahrenheit"), label(4))

        fun choose(i: Int, option: Int, button: Int) {
            row(i).performClick()
            val popup = ShadowDialog.getLatestDialog()
            popup.findViewById<View>(option).performClick()
            popup.findViewById<View>(button).performClick()
        }
        row(2).performClick()
        // Set with no option chosen stores the shown 12h.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSet).performClick()
        assertEquals("12h", CommonFunc.getstringvaluefromkey(settings, "time_format"))
        assertEquals(listOf("Time format", "12-hour"), label(2))
        choose(2, R.id.cl_24h, R.id.btnSet)
        // 24h and then 12h leaves 12h stored.
        choose(2, R.id.cl_12h, R.id.btnSet)
        assertEquals("12h", CommonFunc.getstringvaluefromkey(settings, "time_format"))
        assertEquals(listOf("Time format", "12-hour"), label(2))
        choose(4, R.id.cl_metric, R.id.btnSet)
        assertEquals("Metric", CommonFunc.getstringvaluefromkey(settings, "unit"))
        // Choosing a unit also sets format_update, the flag WeatherTest sets before resuming the
        // home screen.
        assertEquals("true", CommonFunc.getstringvaluefromkey(settings, "format_update"))
        choose(2, R.id.cl_24h, R.id.btnCancel)
        // Cancel stores nothing, so the reopened screen below still shows 12-hour and Celsius.
        choose(4, R.id.cl_imperial, R.id.btnCancel)

        val reopened = Screens.launch(SystemSettingActivity::class.java)
        assertEquals(listOf("Time format", "12-hour"), Screens.texts(rows(reopened)[2]))
        assertEquals(listOf("Temperature units", "Celsius"), Screens.texts(rows(reopened)[4]))
        reopened.finish()
        // The first screen works on after the second is finished, and its Set overwrites both
        // stored values.
        choose(2, R.id.cl_24h, R.id.btnSet)
        choose(4, R.id.cl_imperial, R.id.btnSet)
        assertEquals("24h", CommonFunc.getstringvaluefromkey(settings, "time_format"))
        assertEquals("Imperial", CommonFunc.getstringvaluefromkey(settings, "unit"))
    }

    @Test
    fun systemSettingsShowTheirRowsWithoutAWifiService() {
        // Even without a Wi-Fi service the rows still show.
        Shadow.extract<ShadowContextImpl>(app.baseContext).removeSystemService(Context.WIFI_SERVICE)
        val settings = Screens.launch(SystemSettingActivity::class.java)
        assertEquals(listOf("Temperature units", "Fahrenheit"), Screens.texts(rows(settings)[4]))
    }

    @Test
    fun awayModeListsTheDevicesWithTheirOnlineState() {
        Accounts.signedIn(HomeScreens.EMAIL)
        InMemoryCloud.registerDevice(HomeScreens.EMAIL, "WX0000000001")
        InMemoryCloud.registerDevice(HomeScreens.EMAIL, "WX0000000002")
        val devices = AylaNetworks.sharedInstance().getSessionManager("WiserSession").deviceManager
        // The second device is factory reset, so it lists as offline; the failure callback fails
        // the test.
        devices.deviceWithDSN("WX0000000002").factoryReset({}, { throw AssertionError(it.toString()) })
        Screens.idle()
        val away = Screens.launch(AwayModeActivity::class.java)
        val shown = rows(away).map {
            it.findViewById<TextView>(R.id.txtDeviceIconName).text.toString() to it.findViewById<Switch>(R.id.switch1).isChecked
        }
        // Names come from the device manager; sorting puts checked switches first, so the list's
        // own order does not matter.
        val names = devices.devices.associate { it.dsn to it.deviceName }
        assertEquals(listOf(names["WX0000000001"] to true, names["WX0000000002"] to false), shown.sortedBy { !it.second })
    }

    @Test
    fun energyLearnMoreOpensItsPage() {
        val home = HomeScreens.signedIn()
        home.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_nav_view)
            .selectedItemId = R.id.navigation_wiserenergy
        Screens.idle()
        assertEquals("Wiser Energy", HomeScreens.title(home))
        HomeScreens.tap(home, R.id.btnLearnMore)
        val page = started(home)
        // Learn more starts a VIEW intent for a fixed page instead of a screen in the app.
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://www.vendor.example/us/en/home/smart-home/", page.data.toString())
    }
}
