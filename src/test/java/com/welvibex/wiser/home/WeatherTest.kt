/*
 * Drives the home screen's weather header against an HttpServer on a free local port. Its /weather
 * handler records each query string and answers with a fixed body, sent with the `status` field as
 * the HTTP status. start points CommonFunc.baseUrl at that server and stop puts back the saved
 * value, so every test runs between them. logIn signs in through the login screen and builds the
 * home screen from the intent that login started. settle then polls the main looper until enough
 * queries arrived, and the tests check the recorded queries, the header views and the stored
 * preferences.
 */
package com.welvibex.wiser.home

import android.Manifest
import android.location.LocationManager
import android.widget.EditText
import android.widget.TextView

import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.InMemoryCloud
import com.sun.net.httpserver.HttpServer
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.room.Home
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.login.LoginActivity
import com.welvibex.wiser.util.CommonFunc

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

/** The weather header, against a server on this machine that answers as the weather API does. */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    /**
     * Port 0 lets the system pick a free port; start reads the chosen one back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * The handler runs on the server's threads while the tests read on the main thread, so the
     * list is synchronized; each entry is the raw query string.
     */
    private val queries: MutableList<String> = Collections.synchronizedList(ArrayList())
    /**
     * Read by the handler on every request, so a test that sets 401 before logging in makes every
     * lookup fail with the error body.
     */
    private var status = 200
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Captured at construction, before start replaces it, so stop can restore the app's own base
     * URL.
     */
    private val savedBaseUrl = CommonFunc.baseUrl

    @Before
    fun start() {
        InMemoryCloud.reset()
        // A 200 returns temperature, city name and sunrise and sunset in seconds; any other status
        // returns the error body under that status.
        server.createContext("/weather") { exchange ->
            queries.add(exchange.requestURI.query)
            val body = if (status == 200) """{"main":{"temp":71.6},"name":"Montreal","cod":200,
                "sys":{"country":"CA","sunrise":1700000000,"sunset":1700040000}}"""
            else """{"cod":401,"message":"Invalid API key."}"""
            val bytes = body.toByteArray()
            // The content length is the size of the same byte array written next, so the body is
            // encoded only once.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        CommonFunc.baseUrl = "http://127.0.0.1:${server.address.port}/"
    }

    @After
    fun stop() {
        // Restored before stopping, so later tests never call a closed port.
        CommonFunc.baseUrl = savedBaseUrl
        server.stop(0)
    }

    /** Runs the main looper while the server answers, until [count] weather calls were answered and half a second passed. */
    private fun settle(count: Int) {
        // Counts consecutive polls that found at least count queries, and drops back to 0 whenever
        // fewer were there.
        var quiet = 0
        // At most 200 polls of 50 ms, about ten seconds; if the count is never reached the method
        // just returns and the assertions after it fail.
        for (step in 0 until 200) {
            Thread.sleep(50)
            Screens.idle()
            quiet = if (queries.size >= count) quiet + 1 else 0
            // Ten quiet polls make the half second, which leaves time to handle the response after
            // its query was recorded; with count 2 and the second query seen at step 7, it returns
            // at step 16.
            if (quiet == 10) return
        }
    }

    /** Ann, whose profile holds a zip code and a country, logs in and lands on the home screen. */
    private fun logIn(city: String): org.robolectric.android.controller.ActivityController<HomeScreenActivity> {
        Home.user(Home.SWITCH, datums = mapOf("Kitchen" to Home.SWITCH, "RoomOrder" to "Kitchen"))
        val profile = AylaUser()
        profile.zip = "H2X 1Y4"
        profile.country = "Canada"
        profile.city = city
        // The failure callback throws, so a rejected profile update fails the test at once.
        Home.session.updateUserProfile(profile, {}, { throw AssertionError(it.toString()) })
        Screens.idle()
        val login = Screens.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.editEmail).setText(Home.ANN)
        login.findViewById<EditText>(R.id.editPassword).setText("Secret123")
        login.findViewById<TextView>(R.id.btnLogin).performClick()
        Screens.idle()
        // Built from the intent the login screen started, so the home screen receives whatever
        // extras login passes.
        return Robolectric.buildActivity(HomeScreenActivity::class.java, shadowOf(login).nextStartedActivity).setup()
    }

    private fun text(home: HomeScreenActivity, id: Int) = home.findViewById<TextView>(id).text.toString()

    @Test
    fun weatherByZipFillsTheHeaderInThePreferredUnitAndTimeFormatAndStoresSunTimes() {
        val controller = logIn("Montreal")
        val home = controller.get()
        settle(1)
        assertEquals(listOf("All", "Kitchen"), Home.tabs(home))
        // With no unit stored yet the query asks for Imperial and sends the zip with CA for the
        // profile's Canada, leaving lat, lon, appid and q empty.
        assertEquals("lat=&lon=&appid=&units=Imperial&zip=H2X 1Y4,CA&q=", queries.single())
        // The body's 71.6 shows as 71, so the fraction is cut off, not rounded.
        assertEquals("71", text(home, R.id.txtCelcius))
        assertEquals("Montreal", text(home, R.id.txtLocation))
        // The body's sunrise seconds times 1000 give the Date; by default the header shows it in
        // the 12-hour pattern, upper-cased.
        assertEquals(SimpleDateFormat("hh:mm a").format(Date(1700000000000)).uppercase(), text(home, R.id.txtEclVal))
        assertEquals(SimpleDateFormat("hh:mm a").format(Date(1700040000000)).uppercase(), text(home, R.id.txtSunsetsVal))
        assertEquals("1700000000", CommonFunc.getstringvaluefromkey(app, "sunrise"))
        assertEquals("1700040000", CommonFunc.getstringvaluefromkey(app, "sunset"))

        // As System settings stores a new unit and time format; the home screen reads them on resume.
        CommonFunc.setvalueAgainstKey(app, "unit", "Metric")
        CommonFunc.setvalueAgainstKey(app, "time_format", "24h")
        CommonFunc.setvalueAgainstKey(app, "format_update", "true")
        // The resume makes a second weather query with the new unit.
        controller.pause().resume()
        settle(2)
        assertEquals("lat=&lon=&appid=&units=Metric&zip=H2X 1Y4,CA&q=", queries[1])
        // The 24-hour pattern has no AM/PM marker and keeps a trailing space.
        assertEquals(SimpleDateFormat("HH:mm ").format(Date(1700040000000)), text(home, R.id.txtSunsetsVal))
    }

    @Test
    fun aFailingZipLookupRetriesByCityThenLocationAndStops() {
        status = 401
        val home = logIn("Montreal").get()
        settle(2)
        // The zip lookup fails and a second query asks by the profile's city with an empty zip;
        // only the part after the units is compared.
        assertEquals(listOf("zip=H2X 1Y4,CA&q=", "zip=&q=Montreal"), queries.map { it.substringAfter("units=Imperial&") })
        // After the city lookup also fails, the app asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
            shadowOf(home).lastRequestedPermission.requestedPermissions.single())
        assertEquals("--", text(home, R.id.txtCelcius))

        // Without a city in the profile the chain ends after the zip lookup, never asking for a city "null".
        InMemoryCloud.reset()
        // Cleared so the count given to settle covers only the second login's queries.
        queries.clear()
        logIn("")
        settle(1)
        assertEquals(listOf("zip=H2X 1Y4,CA&q="), queries.map { it.substringAfter("units=Imperial&") })
    }

    @Test
    fun eachLocationLookupKeepsOneLocationListenerAndClosingTheHomeScreenRemovesIt() {
        status = 401
        // With the permission granted, the location step registers a GPS listener instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = logIn("Montreal")
        settle(2)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
        CommonFunc.setvalueAgainstKey(app, "format_update", "true")
        controller.pause().resume()
        // The resume runs the zip and city lookups again, so four queries are awaited in all.
        settle(4)
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
        controller.pause().stop().destroy()
        // Checked over all providers, so no listener remains on any of them after destroy.
        assertEquals(0, locations.getLocationUpdateListeners().size)
    }
}
