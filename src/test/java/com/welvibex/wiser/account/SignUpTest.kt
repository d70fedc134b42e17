/*
 * Walks sign-up from the landing screen through the OTP screen, the success screen and a first
 * login, then checks the form's validation order and the OTP screen's refusals and resend.
 * signedUp fills in a valid form and returns the OTP screen. The test reads the code from the mail
 * in the in-memory outbox, and that code confirms the account. Every test starts from a reset
 * cloud with the network on.
 */
package com.welvibex.wiser.account

import android.os.Looper

import com.aylanetworks.aylasdk.InMemoryCloud
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.MainActivity
import com.welvibex.wiser.ui.SuccessScreenActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.login.LoginActivity
import com.welvibex.wiser.ui.otp.OTPActivity
import com.welvibex.wiser.ui.signup.SignUpActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Before
    fun emptyCloud() {
        InMemoryCloud.reset()
        Screens.online()
    }

    /**
     * Opened from the landing screen's sign-up button, not launched directly.
     */
    private fun signUpScreen() =
        Screens.next(Screens.launch(MainActivity::class.java).apply { tap(R.id.btnSignUp) }) as SignUpActivity

    /** Picks the first country of the list (Canada) in the country popup. */
    private fun SignUpActivity.chooseCountry() {
        tap(R.id.editCountry)
        // The Set button lives in the popup's own window, so it is tapped through that dialog's
        // decor view rather than the activity.
        ShadowDialog.getLatestDialog().window!!.decorView.tap(R.id.btnSet)
    }

    private fun signedUp(email: String): OTPActivity {
        val signUp = signUpScreen()
        signUp.type(R.id.editFirstName, "Ann")
        signUp.type(R.id.editLastName, "Lee")
        signUp.type(R.id.editEmail, email)
        signUp.type(R.id.editPassword, "Secret123")
        signUp.chooseCountry()
        signUp.tap(R.id.chkTerms)
        signUp.tap(R.id.btnSignUp)
        return Screens.next(signUp) as OTPActivity
    }

    @Test
    fun signUpConfirmWithTheMailedCodeThenLogIn() {
        val otp = signedUp("ann@example.com")
        // The OTP screen shows the address the code was sent to.
        assertTrue(Screens.texts(otp).contains("ann@example.com"))
        // single() fails if sign-up sent no mail or more than one.
        val mail = InMemoryCloud.outbox().single()
        assertEquals("ann@example.com", mail.to)

        otp.type(R.id.editToken, mail.token)
        otp.tap(R.id.btnVerify)
        assertTrue(Screens.texts(otp).contains(text(R.string.OTP_Verified)))
        // Advances the main looper's clock by 3 seconds, so work posted with a delay of up to that
        // long, such as the move to the success screen, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val success = Screens.next(otp) as SuccessScreenActivity
        success.tap(R.id.btnGoToLogin)
        val login = Screens.next(success) as LoginActivity

        login.type(R.id.editEmail, "ann@example.com")
        login.type(R.id.editPassword, "Secret123")
        login.tap(R.id.btnLogin)
        assertTrue(Screens.next(login) is HomeScreenActivity)
        // The country picked at sign-up, Canada, is reported by HomeScreenActivity.country after
        // login.
        assertEquals("Canada", HomeScreenActivity.country)
    }

    @Test
    fun theFormShowsTheFirstRuleItBreaks() {
        Accounts.confirmed("taken@example.com")
        val signUp = signUpScreen()
        // Taps sign up and returns the popup text, or null when none shows.
        fun submit(): String? = signUp.tap(R.id.btnSignUp).let { popup() }

        // Fields are checked top to bottom and only the first broken rule is reported, so each fix
        // uncovers the next message.
        assertEquals(text(R.string.invalid_first_name), submit())
        signUp.type(R.id.editFirstName, "Ann")
        assertEquals(text(R.string.invalid_last_name), submit())
        signUp.type(R.id.editLastName, "Lee")
        signUp.type(R.id.editEmail, "ann@example")
        assertEquals(text(R.string.invalid_email), submit())
        signUp.type(R.id.editEmail, "ann@example.com")
        assertEquals(text(R.string.invalid_password), submit())
        // Both Sec12 and secret123 break the password restriction, while Secret123 passes.
        signUp.type(R.id.editPassword, "Sec12")
        assertEquals(text(R.string.invalid_password_restrict), submit())
        signUp.type(R.id.editPassword, "secret123")
        assertEquals(text(R.string.invalid_password_restrict), submit())
        signUp.type(R.id.editPassword, "Secret123")
        assertEquals(text(R.string.invalid_country), submit())
        signUp.chooseCountry()
        assertEquals(text(R.string.invalid_terms_condition), submit())
        signUp.tap(R.id.chkTerms)
        // A taken address is reported only once every local check passes.
        signUp.type(R.id.editEmail, "taken@example.com")
        assertEquals(text(R.string.SignupScreen_EmailIdTaken), submit())

        // No screen was started, and the outbox count is still 1, so none of the refused forms
        // sent a mail.
        assertNull(shadowOf(signUp).nextStartedActivity)
        assertEquals(1, InMemoryCloud.outbox().size)
    }

    @Test
    fun aShortOrWrongCodeIsRefusedAndResendMailsANewOne() {
        val otp = signedUp("ann@example.com")
        // A 4-character code gets the 8-digit popup and the invalid mark on screen. An 8-character
        // code that is not the token gets a plain message instead.
        otp.type(R.id.editToken, "1234")
        otp.tap(R.id.btnVerify)
        assertEquals(text(R.string.txt_otp_8digits), popup())
        assertTrue(Screens.texts(otp).contains(text(R.string.OTP_Invalid)))
        otp.type(R.id.editToken, "ABCDEFGH")
        otp.tap(R.id.btnVerify)
        assertEquals("Please enter valid otp", popup())

        // Resend adds a second mail to the same address with a different token, and that newer
        // token verifies.
        otp.tap(R.id.txtresendotp)
        assertEquals(text(R.string.EmailConfirmationResent) + text(R.string.txt_check_email), popup())
        val (first, second) = InMemoryCloud.outbox()
        assertEquals("ann@example.com", second.to)
        assertNotEquals(first.token, second.token)
        otp.type(R.id.editToken, second.token)
        otp.tap(R.id.btnVerify)
        assertTrue(Screens.texts(otp).contains(text(R.string.OTP_Verified)))
    }
}
