/*
 * Covers the reset mail requested from the forgot-password screen and the new password set through
 * the mail's link. The happy path pulls the https link out of the newest outbox mail and opens it
 * as a VIEW intent on the splash screen, which should lead to DeepLinkResetActivity. A login with
 * the new password then proves the change took. The other tests check the refusals: bad, unknown
 * or unconfirmed addresses on the request side, and empty, mismatched or badly tokened entries on
 * the reset side.
 */
package com.welvibex.wiser.account

import android.content.Intent
import android.net.Uri

import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.MainActivity
import com.welvibex.wiser.ui.SplashScreenActivity
import com.welvibex.wiser.ui.deeplinkresetpasword.DeepLinkResetActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.login.LoginActivity
import com.welvibex.wiser.ui.resetpassword.ForgotPasswordActivity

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
import org.robolectric.shadows.ShadowToast

/** Forgot password (the reset mail) and the new password set from the mail's link. */
@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {
    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Before
    fun emptyCloud() {
        InMemoryCloud.reset()
        // Every test here needs the network, so it is switched on once, right after the reset.
        Screens.online()
    }

    /**
     * Reaches the forgot-password screen through the login screen's link, the way a person does,
     * instead of launching it directly.
     */
    private fun forgotScreen(): ForgotPasswordActivity {
        val login = Screens.launch(LoginActivity::class.java)
        login.tap(R.id.txtForgotPassword)
        return Screens.next(login) as ForgotPasswordActivity
    }

    @Test
    fun forgotPasswordMailsALinkThatSetsANewPassword() {
        Accounts.confirmed("ann@example.com")
        val forgot = forgotScreen()
        forgot.type(R.id.editResetEmail, "ann@example.com")
        forgot.tap(R.id.btnReset)
        assertEquals(text(R.string.txt_check_email), ShadowToast.getTextOfLatestToast())
        // A successful request shows the check-your-mail toast and closes the forgot screen.
        assertTrue(forgot.isFinishing)
        // Takes the newest mail in the outbox, which should be the reset mail for the address just
        // typed.
        val mail = InMemoryCloud.outbox().last()
        assertEquals("ann@example.com", mail.to)

        // The link is the first https URL in the mail body; the !! fails the test if the body has
        // none.
        val link = Regex("https://\\S+").find(mail.body)!!.value
        val start = Screens.launch(SplashScreenActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val reset = Screens.next(start) as DeepLinkResetActivity
        reset.type(R.id.editNewpw, "Newpass456")
        reset.type(R.id.editConNewpw, "Newpass456")
        reset.tap(R.id.btnResetpw)
        assertEquals(text(R.string.pwd_change_success), ShadowToast.getTextOfLatestToast())
        assertTrue(Screens.next(reset) is MainActivity)
        // Logging in with the new password shows the cloud accepted the change.
        assertTrue(logIn("ann@example.com", "Newpass456") is HomeScreenActivity)
    }

    @Test
    fun forgotPasswordRefusesAnInvalidUnknownOrUnconfirmedAddress() {
        val unconfirmed = AylaUser()
        unconfirmed.email = "bob@example.com"
        unconfirmed.password = "Secret123"
        AylaNetworks.sharedInstance().loginManager.signUp(unconfirmed, null, {}, { throw AssertionError(it) })
        val forgot = forgotScreen()
        // Types an address, taps reset and returns the popup text, or null when no popup shows.
        fun request(email: String): String? {
            forgot.type(R.id.editResetEmail, email)
            forgot.tap(R.id.btnReset)
            return popup()
        }

        assertEquals(text(R.string.invalid_email), request("ann@example"))
        // An unknown address gets the same invalid_email message as a malformed one.
        assertEquals(text(R.string.invalid_email), request("nobody@example.com"))
        assertEquals(text(R.string.confirm_account), request("bob@example.com"))
        // The screen stays open after every refusal. The single outbox mail is the one left by
        // bob's sign-up, so any reset mail would have raised the count.
        assertFalse(forgot.isFinishing)
        assertEquals(1, InMemoryCloud.outbox().size)
    }

    @Test
    fun theResetScreenRefusesEmptyOrDifferentFieldsAndABadToken() {
        // Launches the reset screen directly, with a string under the DTK extra that the cloud
        // will not accept as a token.
        val reset = Screens.launch(DeepLinkResetActivity::class.java, Intent().putExtra("DTK", "not-a-token"))
        fun submit(password: String, again: String): String? {
            reset.type(R.id.editNewpw, password)
            reset.type(R.id.editConNewpw, again)
            reset.tap(R.id.btnResetpw)
            return popup()
        }

        // Checks run in order: a whitespace-only new password counts as empty, then a blank
        // confirm field, then a mismatch. Only matching entries reach the token check, which
        // answers invalid_pwd.
        assertEquals(text(R.string.enter_new_password), submit("  ", "Newpass456"))
        assertEquals(text(R.string.enter_confirm_password), submit("Newpass456", " "))
        assertEquals(text(R.string.new_confirm_password_not_match), submit("Newpass456", "Newpass457"))
        assertEquals(text(R.string.invalid_pwd), submit("Newpass456", "Newpass456"))
        // None of the refused submits started another screen.
        assertNull(shadowOf(reset).nextStartedActivity)
    }
}
