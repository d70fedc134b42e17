package com.welvibex.wiser.account

import android.view.View

import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.InMemoryCloud
import com.aylanetworks.aylasdk.auth.CachedAuthProvider
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.MainActivity
import com.welvibex.wiser.ui.SplashScreenActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.login.LoginActivity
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
import org.robolectric.shadows.ShadowToast

/** The account screen's change password and log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun text(id: Int) = app.getString(id)

    @Before
    fun emptyCloud() {
        // The cloud is emptied first, so the account confirmed below is the only one.
        InMemoryCloud.reset()
        // Set before any screen runs, since CommonFunc.isInternetWorking asks for a validated
        // network.
        Screens.online()
        Accounts.confirmed("ann@example.com")
    }

    /** Logs in and opens Settings, then Account, from the home screen. */
    private fun accountScreen(): HomeScreenActivity {
        val home = logIn("ann@example.com", "Secret123") as HomeScreenActivity
        home.tap(R.id.imgSettings)
        home.tap(R.id.txtAccount)
        return home
    }

    private fun HomeScreenActivity.changePassword(current: String, new: String, repeat: String): String? {
        type(R.id.editOldpw, current)
        type(R.id.editNewpw, new)
        type(R.id.editRepeatpw, repeat)
        tap(R.id.btnChangepw)
        // The progress circle must be gone, so the cloud has answered before the popup is read.
        assertFalse(findViewById<View>(R.id.progress_circular).isShown)
        return popup()
    }

    @Test
    fun changePasswordThenLogInWithTheNewOne() {
        val home = accountScreen()
        home.tap(R.id.txtChangePW)
        assertEquals(text(R.string.change_password), home.changePassword("Secret123", "Newpass456", "Newpass456"))
        assertTrue(home.findViewById<View>(R.id.txtChangePW).isShown)
        assertTrue(logIn("ann@example.com", "Newpass456") is HomeScreenActivity)
    }

    @Test
    fun changePasswordSaysWhyItRefuses() {
        val home = accountScreen()
        home.tap(R.id.txtChangePW)
        // All four refusals run on the same open form, in this order: a repeat that differs, a new
        // password refused as invalid, a wrong current password, and a new password equal to the
        // current one.
        assertEquals(text(R.string.password_notmatch), home.changePassword("Secret123", "Newpass456", "Newpass457"))
        assertEquals(text(R.string.invalid_password), home.changePassword("Secret123", "newpass", "newpass"))
        assertEquals(text(R.string.invalid_pwd_curr), home.changePassword("Wrong1234", "Newpass456", "Newpass456"))
        assertEquals(text(R.string.Account_ChangePasswordError_Same), home.changePassword("Secret123", "Secret123", "Secret123"))
        assertTrue(home.findViewById<View>(R.id.btnChangepw).isShown)
    }

    @Test
    fun leavingChangePasswordBeforeTheAnswerStillChangesIt() {
        val home = accountScreen()
        home.tap(R.id.txtChangePW)
        home.type(R.id.editOldpw, "Secret123")
        home.type(R.id.editNewpw, "Newpass456")
        home.type(R.id.editRepeatpw, "Newpass456")
        // performClick does not run the looper, so Back is pressed while the cloud's answer is
        // still pending; Screens.idle then delivers it.
        home.findViewById<View>(R.id.btnChangepw).performClick()
        home.onBackPressed()
        Screens.idle()
        // Once the screen is left, the answer shows no popup, yet the password is changed, as the
        // new log-in proves.
        assertNull(popup())
        assertTrue(home.findViewById<View>(R.id.txtChangePW).isShown)
        assertTrue(logIn("ann@example.com", "Newpass456") is HomeScreenActivity)
    }

    @Test
    fun anExpiredSessionLogsOutOfChangePassword() {
        val home = accountScreen()
        home.tap(R.id.txtChangePW)
        // Sessions expire only after the screen is open, so the change password request is the
        // first call to meet the expired session.
        InMemoryCloud.expireSessions()
        home.type(R.id.editOldpw, "Secret123")
        home.type(R.id.editNewpw, "Newpass456")
        home.type(R.id.editRepeatpw, "Newpass456")
        home.tap(R.id.btnChangepw)
        assertTrue(Screens.next(home) is LoginActivity)
        assertEquals(text(R.string.authorization_fail), ShadowToast.getTextOfLatestToast())
        // The expired session also drops the cached authorization, so the next start cannot resume
        // it.
        assertNull(CachedAuthProvider.getCachedProvider(app))
    }

    @Test
    fun logOutEndsTheSessionAndTheNextStartShowsTheLandingScreen() {
        val home = accountScreen()
        // A log-in leaves a non-empty value under "TK".
        assertTrue(CommonFunc.getstringvaluefromkey(app, "TK")!!.isNotEmpty())
        home.tap(R.id.txtlogout)
        assertEquals(text(R.string.logout), popup())
        assertTrue(Screens.next(home) is LoginActivity)
        assertNull(CachedAuthProvider.getCachedProvider(app))
        // Log out leaves "TK" as an empty string, not absent, and drops the "WiserSession" session
        // manager.
        assertEquals("", CommonFunc.getstringvaluefromkey(app, "TK"))
        assertNull(AylaNetworks.sharedInstance().getSessionManager("WiserSession"))
        // With no cached provider left, the splash screen, launched with no intent, goes to the
        // landing screen.
        assertTrue(Screens.next(Screens.launch(SplashScreenActivity::class.java)) is MainActivity)
    }
}
