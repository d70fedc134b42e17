package com.welvibex.wiser.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.auth.CachedAuthProvider
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.MainActivity
import com.welvibex.wiser.ui.deviceprovision.deviceiconsetup.SelectDeviceIconFragment
import com.welvibex.wiser.ui.login.LoginActivity
import java.util.Locale

/**
 * Used as the log tag for this file.
 */
private val TAG = "CommonFunc"

/**
 * Helpers shared by the screens: the app's preferences, connectivity checks, the common popups,
 * log-out, room-name and list helpers, device icons, schedule offset texts and the app's settings.
 */
object CommonFunc {

    private const val SESSION_NAME = "WiserSession"
    private const val PREFERENCES_NAME = "WiserPreferences"

    /** Preference key of the developer-options flag; "1" shows the developer row. */
    const val DEV_OPTION = "DEV_OPTION"

    /** Preference key of the JSON array of saved device configurations. */
    const val DEVICE_CONFIG = "DEVICE_CONFIG"

    /** AylaCache key of the JSON of the user's room datums, read when offline. */
    const val ROOM_USER_METADATA = "ROOM_USER_METADATA"

    /** Which fields of the home-address screen are shown: the address, not the contact fields. */
    val EDITSTREET1 = View.VISIBLE
    val EDITSTREET2 = View.VISIBLE
    val EDITCITY = View.VISIBLE
    val EDITZIPCODE = View.VISIBLE
    val EDITCOUNTRY = View.VISIBLE
    val EDITSTATE = View.VISIBLE
    val EDITPHONECOUNTRYCODE = View.GONE
    val EDITEMAIL = View.GONE
    val EDITPHONE = View.GONE
    val EDITCOMPANY = View.GONE

    /** Country values stored in the cloud profile, index for index with Canada, Mexico, USA. */
    val countryCloud = arrayOf("Canada", "Mexico", "United States")

    /** Hours of a sunrise/sunset offset. */
    val hour = Array(13) { String.format(Locale.ENGLISH, "%02d", it) }

    /** Minutes of an offset of one hour or more. */
    val minute = Array(60) { String.format(Locale.ENGLISH, "%02d", it) }

    /** Minutes of an offset under one hour, which is at least one minute. */
    val minute01 = Array(59) { String.format(Locale.ENGLISH, "%02d", it + 1) }

    /** The language of the phone, e.g. "fr". */
    val defaultLanguage: String
        get() = Locale.getDefault().language

    /**
     * Set when the location and weather must be read again on the next resume of the home
     * screen, e.g. after the profile address changed or the user went to the settings.
     */
    var app_open_status = false

    /** Base URL of the weather API; a run or a test may point it at another server. */
    var baseUrl = "https://api.openweathermap.org/data/2.5/"

    /** Key of the weather API; set it to get weather in the home header. */
    var appId = ""

    val help_us_en = "https://www.vendor.example/us/en/home/smart-home/help/"
    val privacy_en = "https://www.vendor.example/us/en/home/smart-home/privacy-policy.pdf"
    val tc = "https://www.vendor.example/us/en/home/smart-home/terms-of-use.pdf"
    val tc_fr = "https://www.vendor.example/ca/fr/home/smart-home/terms-of-use.pdf"
    val contact_us_se = "https://www.vendor.example/us/en/home/smart-home/contact-us/"

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * An absent value reads as "".
     */
    fun getstringvaluefromkey(context: Context?, key: String): String? {
        if (context == null) return ""
        return preferences(context).getString(key, "")
    }

    fun setvalueAgainstKey(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    /**
     * An absent value reads as the text "null".
     */
    fun getPreferencesData(context: Context, key: String): String {
        return preferences(context).getString(key, null) ?: "null"
    }

    fun savePreferencesData(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    /**
     * True when the phone has a connected network.
     */
    fun internetIsConnected(context: Context?): Boolean {
        if (context == null) return false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return false
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * True when the phone has a connected network that the system has found to reach the
     * internet.
     */
    fun isInternetWorking(context: Context?): Boolean {
        if (!internetIsConnected(context)) return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val connectivityManager =
            context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Shows a message with an OK button; an empty title is not shown.
     */
    fun errorpopup(context: Context?, title: String?, message: String?) {
        if (context == null || (context is Activity && context.isFinishing)) return
        val view = LayoutInflater.from(context).inflate(R.layout.layout_screen_common_ok_popup, null, false)
        val txtOK = view.findViewById<TextView>(R.id.txtOK)
        val txtMessage = view.findViewById<TextView>(R.id.textView23)
        val txtTitle = view.findViewById<TextView>(R.id.textView21)
        txtOK.text = context.getString(R.string.ok)
        txtMessage?.text = message ?: ""
        txtTitle?.text = title ?: ""
        txtTitle?.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val alertDialog = AlertDialog.Builder(context).setView(view).create()
        alertDialog.setCancelable(false)
        alertDialog.show()
        txtOK.setOnClickListener { alertDialog.dismiss() }
    }

    /**
     * The log-out confirmation: Yes logs the user out, Cancel closes the popup.
     */
    fun alertpopup(activity: Activity, title: String, message: String) {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_screen_common_popup, null, false)
        val txtOK = view.findViewById<TextView>(R.id.txtOK)
        val txtCancel = view.findViewById<TextView>(R.id.txtCancel)
        val txtMessage = view.findViewById<TextView>(R.id.textView23)
        val txtTitle = view.findViewById<TextView>(R.id.textView21)
        txtOK.text = activity.getString(R.string.Alert_Yes)
        txtCancel.text = activity.getString(R.string.cancel)
        txtMessage?.text = message
        txtTitle?.text = title
        val alertDialog = AlertDialog.Builder(activity).setView(view).create()
        alertDialog.setCancelable(false)
        alertDialog.show()
        txtOK.setOnClickListener {
            alertDialog.dismiss()
            logout(activity, "")
        }
        txtCancel.setOnClickListener { alertDialog.dismiss() }
    }

    /**
     * Tells that the password was changed; OK leaves the change-password screen.
     */
    fun alertpopupchangepassword(activity: Activity, title: String, message: String) {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_screen_common_ok_popup, null, false)
        val txtOK = view.findViewById<TextView>(R.id.txtOK)
        val txtMessage = view.findViewById<TextView>(R.id.textView23)
        val txtTitle = view.findViewById<TextView>(R.id.textView21)
        txtOK.text = activity.getString(R.string.ok)
        txtMessage?.text = message
        txtTitle?.text = title
        val alertDialog = AlertDialog.Builder(activity).setView(view).create()
        alertDialog.setCancelable(false)
        alertDialog.show()
        txtOK.setOnClickListener {
            alertDialog.dismiss()
            activity.onBackPressed()
        }
    }

    /**
     * Ends the user's session: signs out of the cloud session, forgets the cached authorization
     * and the stored token, and returns to the login screen (over the landing screen) in a new
     * task, showing message when there is one.
     */
    fun logout(context: Context, message: String) {
        CachedAuthProvider.cacheAuthorization(context, null)
        preferences(context).edit().remove("TK").apply()
        try {
            AylaNetworks.sharedInstance().loginManager.signOut(
                SESSION_NAME,
                Response.Listener<AylaAPIRequest.EmptyResponse> { Log.d(TAG, "logout: signed out") },
                ErrorListener { error -> Log.e(TAG, "logout: sign out failed $error") })
        } catch (e: Exception) {
            Log.e(TAG, "logout: $e")
        }
        val landing = Intent(context, MainActivity::class.java)
        landing.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivities(arrayOf(landing, Intent(context, LoginActivity::class.java)))
        if (message.isNotBlank()) {
            Toast.makeText(context.applicationContext, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The password policy: 8 to 20 characters with a digit, a lowercase and an uppercase letter,
     * and no whitespace.
     */
    fun isValidPassword(password: String?): Boolean {
        if (password == null) return false
        return Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,20}$").matches(password)
    }

    /**
     * True when a room name holds anything other than letters, digits, spaces and hyphens.
     */
    fun specialCharVal(name: String?): Boolean {
        if (name == null) return false
        return Regex("[^\\p{L}\\p{N} -]").containsMatchIn(name)
    }

    /**
     * Cleans a comma-separated list: entries are trimmed, empty ones and repeats are dropped and
     * the first occurrences keep their order. An empty list gives "".
     */
    fun removeDuplicateVal(value: String?): String {
        if (value == null) return ""
        val items = LinkedHashSet<String>()
        for (item in value.split(",")) {
            val trimmed = item.trim()
            if (trimmed.isNotEmpty()) items.add(trimmed)
        }
        return items.joinToString(",")
    }

    /**
     * Shows the picture of a device icon name (a "DeviceIcon" datum value); an unknown name
     * leaves the image as it is.
     */
    fun updateDeviceIcon(iconName: String?, image: ImageView) {
        val icon = SelectDeviceIconFragment.deviceIcons().firstOrNull { it.text == iconName } ?: return
        image.setImageResource(icon.drawable)
    }

    /**
     * Shows the default icon of a device model, tinted as on or off.
     */
    fun updateDeviceIconDefault(oemModel: String?, image: ImageView, state: String) {
        val iconName = when {
            oemModel == null -> "Outlet"
            oemModel.contains("SQR621U1XXW") -> "Plug-in Outlet"
            oemModel.contains("SQR226U1XXW") -> "Dimmer"
            oemModel.contains("SQR141U1XXW") -> "Switch"
            else -> "Outlet"
        }
        updateDeviceIcon(iconName, image)
        val color = if (state == "on") R.color.lifegreen else R.color.black
        image.setColorFilter(ContextCompat.getColor(image.context, color), PorterDuff.Mode.SRC_IN)
    }

    /**
     * The label of a device icon name in the phone's language; names without a translation are
     * shown as they are.
     */
    fun iconNameLocalize(context: Context, iconName: String): String {
        return when (iconName) {
            "Switch" -> context.getString(R.string.Switch)
            "Dimmer" -> context.getString(R.string.Dimmer)
            "Outlet" -> context.getString(R.string.Outlet)
            "Plug-in Outlet" -> context.getString(R.string.PluginOutlet)
            else -> iconName
        }
    }

    /**
     * The header of a group of devices in the phone's language: the device types and "Others"
     * are translated, room names are shown as they are.
     */
    fun deviceNameLocalize(context: Context, name: String): String {
        return when (name) {
            "Others" -> context.getString(R.string.Others)
            "Plug-in Outlets" -> context.getString(R.string.PluginOutlets)
            "Dimmer", "Dimmers" -> context.getString(R.string.Dimmers)
            "Switches" -> context.getString(R.string.Switches)
            "Outlets" -> context.getString(R.string.Outlets)
            else -> name
        }
    }

    /**
     * The two-letter code of a country given by name (in English or in the phone's language), by
     * its three-letter code or by its code; "" when unknown.
     */
    fun getCountryCode(country: String?): String {
        if (country.isNullOrBlank()) return ""
        val name = country.trim()
        for (code in Locale.getISOCountries()) {
            val locale = Locale("", code)
            if (code.equals(name, true) ||
                locale.isO3Country.equals(name, true) ||
                locale.getDisplayCountry(Locale.ENGLISH).equals(name, true) ||
                locale.displayCountry.equals(name, true)
            ) {
                return code
            }
        }
        return ""
    }

    /**
     * The text of a stored sunrise/sunset time: "Sunset" stays as it is, and an offset such as
     * "00:30:00 Before Sunset" is shown as "00:30 Before Sunset", with Before/After in the phone's
     * language.
     */
    fun offsetTimeFormat(context: Context, value: String?): String {
        if (value == null) return ""
        val parts = value.trim().split(" ").filter { it.isNotEmpty() }
        val time = parts.firstOrNull()?.split(":") ?: return value
        if (parts.size < 3 || time.size < 2) return value
        val side = when (parts[1]) {
            context.getString(R.string.before) -> context.getString(R.string.before_loc)
            context.getString(R.string.after) -> context.getString(R.string.after_loc)
            else -> parts[1]
        }
        return time[0] + ":" + time[1] + " " + side + " " + parts.drop(2).joinToString(" ")
    }

    /**
     * The same text for a row of the schedule list.
     */
    fun offsetTimeFormatList(context: Context, value: String?): String {
        return offsetTimeFormat(context, value)
    }
}
