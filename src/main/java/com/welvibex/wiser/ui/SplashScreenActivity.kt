package com.welvibex.wiser.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaSystemSettings
import com.aylanetworks.aylasdk.auth.CachedAuthProvider
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deeplinkresetpasword.DeepLinkResetActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity

/**
 * The app's start: starts the IoT SDK with the app's device detail provider, hands a password-reset
 * link to DeepLinkResetActivity, resumes a cached session (and fetches the profile, as the log-in
 * does) on the home screen, or else opens the landing screen. ProgressDialogAyla.restart() comes
 * back here, so the SDK may already be started.
 */
class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_splash)

        val settings = AylaSystemSettings()
        settings.context = applicationContext
        settings.deviceDetailProvider = WiserDeviceDetailProvider(applicationContext)
        // The SDK is set up before any branch, because the session resume below goes through its
        // shared instance.
        AylaNetworks.initialize(settings)

        // A reset link counts only when it is a VIEW intent whose data has a "token" query
        // parameter. The token is passed on as the "DTK" extra.
        val resetToken = intent.data?.getQueryParameter("token")
        if (intent.action == Intent.ACTION_VIEW && resetToken != null) {
            startActivity(Intent(this, DeepLinkResetActivity::class.java).putExtra("DTK", resetToken))
            finish()
            return
        }
        // With no cached authorization there is no session to resume, so the landing screen opens.
        val cached = CachedAuthProvider.getCachedProvider(applicationContext)
        if (cached == null) {
            open(MainActivity::class.java)
            return
        }
        // "WiserSession" must match the session name that fetchProfile uses to find the session
        // manager.
        AylaNetworks.sharedInstance().loginManager.signIn(cached, "WiserSession",
            Response.Listener { fetchProfile() },
            ErrorListener { error ->
                Log.d(TAG, "cached session not resumed: $error")
                // The failed authorization is replaced with null so that later starts do not try
                // it again.
                CachedAuthProvider.cacheAuthorization(applicationContext, null)
                open(MainActivity::class.java)
            })
    }

    /** As after a log-in, the home screen opens once the profile is known (or could not be had). */
    private fun fetchProfile() {
        AylaNetworks.sharedInstance().getSessionManager("WiserSession").fetchUserProfile(
            Response.Listener { profile ->
                HomeScreenActivity.city = profile.city
                HomeScreenActivity.country = profile.country
                HomeScreenActivity.zip = profile.zip
                HomeScreenActivity.email = profile.email
                open(HomeScreenActivity::class.java)
            },
            ErrorListener { open(HomeScreenActivity::class.java) })
    }

    private fun open(screen: Class<*>) {
        val intent = Intent(this, screen)
        // NEW_TASK with CLEAR_TASK replaces the whole task, so Back from the next screen leaves
        // the app instead of returning here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}

private const val TAG = "SplashScreenActivity"
