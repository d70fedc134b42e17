package com.welvibex.wiser.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.MainActivity
import com.welvibex.wiser.ui.login.LoginActivity

import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What a person does on the account screens: type, tap (enabled views only), read the popup. */
fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun View.tap(id: Int) {
    val view = findViewById<View>(id)
    // Fails instead of clicking a hidden or disabled view, which a person could not tap.
    assertTrue("${resources.getResourceEntryName(id)} is not there to tap", view.isShown && view.isEnabled)
    view.performClick()
    // Idles so the click's posted work and any started screen are in place before the next step.
    Screens.idle()
}

fun Activity.type(id: Int, text: String) = window.decorView.type(id, text)

fun Activity.tap(id: Int) = window.decorView.tap(id)

/** The message of the popup on screen, which is then closed with its OK; null when none shows. */
fun popup(): String? {
    // Only the app's message popups carry textView23, so the latest such popup still showing is
    // taken.
    val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.textView23) != null }
        ?: return null
    val message = dialog.findViewById<TextView>(R.id.textView23).text.toString()
    // Closing it with OK lets the next check see the following popup, not this one.
    dialog.findViewById<View>(R.id.txtOK).performClick()
    Screens.idle()
    return message
}

/** Logs in from the landing screen as a person does; returns the screen it leads to. */
fun logIn(email: String, password: String, remember: Boolean = false): Activity {
    // Starts from a fresh landing screen each time, so screens from earlier steps are left as they
    // are.
    val login = Screens.next(Screens.launch(MainActivity::class.java).apply { tap(R.id.btnLogin) }) as LoginActivity
    login.type(R.id.editEmail, email)
    login.type(R.id.editPassword, password)
    if (remember) login.tap(R.id.imgUnCheckedPp)
    login.tap(R.id.btnLogin)
    // Staying on the login screen means the log-in was refused.
    return if (shadowOf(login).peekNextStartedActivity() == null) login else Screens.next(login)
}
