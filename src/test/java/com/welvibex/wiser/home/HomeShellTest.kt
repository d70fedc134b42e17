/*
 * Walks the home screen's frame: a user with one switch in Kitchen opens it, then taps on the
 * bottom navigation and settings swap the fragment in fragment_container, each with its own title,
 * and back presses step back through the fragments opened before a last one finishes the activity.
 * screen reads the class of the fragment in the container, so checks compare classes rather than
 * contents.
 */
package com.welvibex.wiser.home

import android.Manifest
import android.view.View
import android.widget.TextView

import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.room.Home
import com.welvibex.wiser.ui.account.AccountFragment
import com.welvibex.wiser.ui.energyconsumption.EnergyConsumptionFragment
import com.welvibex.wiser.ui.home.SettingsFragment
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.room.view.RoomFragment
import com.welvibex.wiser.ui.schedule.ScheduleListFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeShellTest {
    /**
     * Empties the cloud before each test, so users and devices from earlier tests do not carry
     * over.
     */
    @Before
    fun emptyCloud() = InMemoryCloud.reset()

    private fun screen(home: HomeScreenActivity) =
        home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass

    private fun title(home: HomeScreenActivity) = home.findViewById<TextView>(R.id.txtTitle).text.toString()

    private fun click(home: HomeScreenActivity, id: Int) {
        home.findViewById<View>(id).performClick()
        Screens.idle()
    }

    @Test
    fun theBottomTabsSwapTheirScreensAndBackReturnsThroughTheScreensOpened() {
        Home.user(Home.SWITCH, datums = mapOf("Kitchen" to Home.SWITCH, "RoomOrder" to "Kitchen"))
        val home = Home.open()
        // Tabs are All, then each room in RoomOrder; opening home asks only for fine location.
        assertEquals(listOf("All", "Kitchen"), Home.tabs(home))
        assertEquals(RoomFragment::class.java, screen(home))
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
            shadowOf(home).lastRequestedPermission.requestedPermissions.single())

        click(home, R.id.navigation_schedule)
        assertEquals(ScheduleListFragment::class.java, screen(home))
        assertEquals("Schedule", title(home))
        // The room tabs hide on Schedule and show again on Home.
        assertFalse(home.findViewById<View>(R.id.tab_layout).isShown)
        click(home, R.id.navigation_wiserenergy)
        assertEquals(EnergyConsumptionFragment::class.java, screen(home))
        assertEquals("Wiser Energy", title(home))
        click(home, R.id.navigation_schedule)
        assertEquals(ScheduleListFragment::class.java, screen(home))
        // With no schedules, the empty message shows on the second visit too.
        assertTrue(home.findViewById<View>(R.id.txtNoSchedule).isShown)
        click(home, R.id.navigation_home)
        assertEquals(RoomFragment::class.java, screen(home))
        assertEquals("Home", title(home))
        assertTrue(home.findViewById<View>(R.id.tab_layout).isShown)

        click(home, R.id.imgSettings)
        assertEquals(SettingsFragment::class.java, screen(home))
        assertEquals("Settings", title(home))
        click(home, R.id.txtAccount)
        assertEquals(AccountFragment::class.java, screen(home))
        assertEquals("Account", title(home))
        // Settings then Account were opened from Home, so back returns to Settings, a second back
        // returns to the rooms with the same tabs, and a third finishes the activity.
        home.onBackPressed()
        Screens.idle()
        assertEquals(SettingsFragment::class.java, screen(home))
        assertEquals("Settings", title(home))
        home.onBackPressed()
        Screens.idle()
        assertEquals(RoomFragment::class.java, screen(home))
        assertEquals("Home", title(home))
        assertEquals(listOf("All", "Kitchen"), Home.tabs(home))
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
