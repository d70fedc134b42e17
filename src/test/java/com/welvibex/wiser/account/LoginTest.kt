/*
 * Drives the login screen with Robolectric against the in-memory cloud and checks which screen
 * each attempt leads to. The first test logs in with remember on. It checks the token stored under
 * TK and the e-mail kept on HomeScreenActivity, then checks that the next login screen comes
 * prefilled. After unticking and logging in again, a third launch comes up empty. The second test
 * walks refusals in turn (offline, wrong password, malformed address, unconfirmed sign-up) and
 * reads each popup's message.
 */
package com.welvibex.wiser.account

import android.view.View
import android.widget.EditText

import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.InMemoryCloud
import com.aylanetworks.aylasdk.auth.CachedAuthProvider
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.login.LoginActivity
import com.welvibex.wiser.util.CommonFunc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun text(id: Int) = app.getString(id)

    /**
     * Runs before every test, so each test creates the accounts it needs itself.
     */
    @Before
    fun emptyCloud() = InMemoryCloud.reset()

    /**
     * Returns the e-mail and then the password text, so a screen can be compared against a
     * two-item list.
     */
    private fun LoginActivity.fields() =
        listOf(R.id.editEmail, R.id.editPassword).map { findViewById<EditText>(it).text.toString() }

    @Test
    fun logInOpensHomeKeepsTheSessionAndRemembersTheUser() {
        Screens.online()
        Accounts.confirmed("lee@example.com")
        assertTrue(logIn("lee@example.com", "Secret123", remember = true) is HomeScreenActivity)
        // The cached provider must exist after a successful login; the !! turns a missing one into
        // a test failure.
        val token = CachedAuthProvider.getCachedProvider(app)!!.authorization.accessToken
        assertEquals(token, CommonFunc.getstringvaluefromkey(app, "TK"))
        assertEquals("lee@example.com", HomeScreenActivity.email)

        // A fresh login screen after a remembered login should show both saved fields and the
        // checked mark.
        val again = Screens.launch(LoginActivity::class.java)
        assertEquals(listOf("lee@example.com", "Secret123"), again.fields())
        assertTrue(again.findViewById<View>(R.id.imgCheckedPp).isShown)
        // Taps imgUnCheckedPp before logging in again; the third launch then has empty fields and
        // no checked mark.
        again.tap(R.id.imgUnCheckedPp)
        again.tap(R.id.btnLogin)
        assertTrue(Screens.next(again) is HomeScreenActivity)
        val third = Screens.launch(LoginActivity::class.java)
        assertEquals(listOf("", ""), third.fields())
        assertFalse(third.findViewById<View>(R.id.imgCheckedPp).isShown)
    }

    @Test
    fun aRefusedLogInSaysWhy() {
        // Screens.online has not been called yet in this test, so this first attempt is expected
        // to end with the internet message.
        Accounts.confirmed("ann@example.com")
        assertTrue(logIn("ann@example.com", "Secret123") is LoginActivity)
        assertEquals(text(R.string.Internet_issue_msg), popup())

        Screens.online()
        assertTrue(logIn("ann@example.com", "Wrong1234") is LoginActivity)
        assertEquals(text(R.string.invalid_password), popup())
        assertTrue(logIn("ann@example", "Secret123") is LoginActivity)
        assertEquals(text(R.string.invalid_email), popup())

        val unconfirmed = AylaUser()
        unconfirmed.email = "bob@example.com"
        unconfirmed.password = "Secret123"
        // Signs up through the SDK without confirming, so the login must be refused with
        // confirm_account and leave no cached provider.
        AylaNetworks.sharedInstance().loginManager.signUp(unconfirmed, null, {}, { throw AssertionError(it) })
        assertTrue(logIn("bob@example.com", "Secret123") is LoginActivity)
        assertEquals(text(R.string.confirm_account), popup())
        assertEquals(null, CachedAuthProvider.getCachedProvider(app))
    }
}
