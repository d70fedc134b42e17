/*
 * Checks where SplashScreenActivity sends each start: with no cached session to the landing
 * screen, with a cached one to the home screen once the profile is fetched, and with a view intent
 * carrying a token to the reset screen. Each test begins on an emptied InMemoryCloud.
 */
package com.welvibex.wiser

import android.content.Intent
import android.net.Uri
import android.widget.EditText

import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.ui.MainActivity
import com.welvibex.wiser.ui.SplashScreenActivity
import com.welvibex.wiser.ui.deeplinkresetpasword.DeepLinkResetActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun emptyCloud() = InMemoryCloud.reset()

    /**
     * Screens.next runs the looper first, so the SDK's sign-in and profile callbacks finish before
     * the started screen is read.
     */
    private fun start(intent: Intent) = Screens.next(Screens.launch(SplashScreenActivity::class.java, intent))

    @Test
    fun startsOnTheLandingScreenOrResumesTheSavedSession() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertTrue(start(launcher) is MainActivity)

        Accounts.signedIn("ann@example.com")
        // Cleared so the assertion below can only pass if resuming the session fetched the profile
        // again.
        HomeScreenActivity.email = null
        assertTrue(start(launcher) is HomeScreenActivity)
        assertEquals("ann@example.com", HomeScreenActivity.email)
    }

    @Test
    fun resetLinkOpensTheResetScreenWithItsToken() {
        val link = Uri.parse("https://wiser.vendor.example/reset-password?token=AB12CD34")
        val reset = start(Intent(Intent.ACTION_VIEW, link).setPackage(app.packageName))
        assertTrue(reset is DeepLinkResetActivity)
        assertEquals("AB12CD34", reset.intent.getStringExtra("DTK"))
    }
}
