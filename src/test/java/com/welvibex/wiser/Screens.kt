package com.welvibex.wiser

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.InMemoryCloud
import com.aylanetworks.aylasdk.auth.CachedAuthProvider
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Test helpers: run the main looper, follow the screens the app starts, read what a screen shows. */
object Screens {
    /**
     * Runs every task posted to the main looper. Helpers call it after each action so callbacks
     * and started screens settle before a check.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A connected network that Android has validated, as CommonFunc.isInternetWorking asks. */
    fun online() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Both capabilities are set on the active network. Without VALIDATED the check named above
        // does not count the network as working.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    fun <T : Activity> launch(screen: Class<T>, intent: Intent? = null): T {
        // setup() runs create, start and resume. Idling afterwards lets the work those steps
        // posted finish before the activity is handed back.
        val controller = Robolectric.buildActivity(screen, intent).setup()
        idle()
        return controller.get()
    }

    /** Opens the screen that [from] started last, as Android would. */
    fun next(from: Activity): Activity {
        idle()
        // Reading nextStartedActivity consumes the recorded start, so a second call on the same
        // screen needs a new start.
        val intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started no screen")
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return launch(screen, intent)
    }

    /** The texts of the visible TextViews (buttons and edit fields included) in screen order. */
    fun texts(root: View): List<String> = when {
        // A hidden view hides everything under it, so the walk stops there.
        !root.isShown -> emptyList()
        // Blank texts are dropped, so empty fields leave no entry.
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}

/** Test helpers on the cloud stand-in: a confirmed account, signed in as the app's log-in does. */
object Accounts {
    private val login get() = AylaNetworks.sharedInstance().loginManager

    fun confirmed(email: String, password: String = "Secret123") {
        val user = AylaUser()
        user.email = email
        user.password = password
        user.firstname = "Ann"
        user.lastname = "Lee"
        user.country = "Canada"
        // Sign-up mails a confirmation. The token is read from the last outbox message, so nothing
        // may be mailed in between.
        login.signUp(user, null, {}, { throw AssertionError(it.toString()) })
        Screens.idle()
        login.confirmSignUp(InMemoryCloud.outbox().last().token, {}, { throw AssertionError(it.toString()) })
        Screens.idle()
    }

    fun signedIn(email: String, password: String = "Secret123") {
        confirmed(email, password)
        // Signs in under "WiserSession", the name the tests look the session up by. The
        // authorization is then cached so later screens find a saved session.
        login.signIn(UsernameAuthProvider(email, password), "WiserSession", { authorization ->
            CachedAuthProvider.cacheAuthorization(RuntimeEnvironment.getApplication(), authorization)
        }, { throw AssertionError(it.toString()) })
        Screens.idle()
    }
}
