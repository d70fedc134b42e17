/*
 * Builds the settings screen, where each text row either starts another activity or, for the
 * account row, hands a tag to the host through MenuPressedListener. The host is captured in
 * onAttach, and onCreateView inflates the layout, looks up the rows, wires their clicks and sets
 * the developer row's visibility in that order. A separate helper gathers device and SDK details
 * into a support email body and launches a mail app through a chooser, or shows a toast when it
 * cannot.
 */
package com.welvibex.wiser.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.aylanetworks.aylasdk.AylaLog
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.util.SystemInfoUtils
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.about.About
import com.welvibex.wiser.ui.about.privacy.Privacy
import com.welvibex.wiser.ui.awaymode.AwayModeActivity
import com.welvibex.wiser.ui.developer_option.DeveloperOptionActivity
import com.welvibex.wiser.ui.devicemanagement.devicelist.DeviceListActivity
import com.welvibex.wiser.ui.roommanagement.list.RoomListActivity
import com.welvibex.wiser.ui.systemsetting.SystemSettingActivity
import com.welvibex.wiser.util.CommonFunc

class SettingsFragment : Fragment() {
    private var txtAccount: TextView? = null
    private var txtDeveloperOpt: TextView? = null
    private var txtHelpOpt: TextView? = null
    private var txtDevices: TextView? = null
    private var txtRooms: TextView? = null
    private var txtAwayMode: TextView? = null
    private var txtSystemSettings: TextView? = null
    private var txtAbout: TextView? = null
    private var rootView: View? = null
    private var con_dev_layout: ConstraintLayout? = null
    private var con_help_layout: ConstraintLayout? = null
    private val TAG = SettingsFragment::class.java.simpleName

    var menuPressedListener: MenuPressedListener? = null
    /**
     * The host activity must implement MenuPressedListener; any other context makes attaching
     * throw a RuntimeException carrying the context's string, so this fragment can only live in
     * such a host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MenuPressedListener) {
            menuPressedListener = context
        } else {
            throw RuntimeException(context.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_screen_settings, container, false)
        initViews()
        return rootView
    }

    /**
     * The lookups must run before onMenu and devFun, which read these fields; an id missing from
     * the layout leaves its field null, and the safe calls then skip that row.
     */
    private fun initViews() {
        txtAccount = rootView?.findViewById(R.id.txtAccount)
        txtDeveloperOpt = rootView?.findViewById(R.id.txtDeveloperOpt)
        txtHelpOpt = rootView?.findViewById(R.id.txtHelpOpt)
        txtDevices = rootView?.findViewById(R.id.txtDevices)
        txtRooms = rootView?.findViewById(R.id.txtRooms)
        txtAwayMode = rootView?.findViewById(R.id.txtAwayMode)
        txtSystemSettings = rootView?.findViewById(R.id.txtSystemSettings)
        txtAbout = rootView?.findViewById(R.id.txtAbout)
        con_dev_layout = rootView?.findViewById(R.id.con_dev_layout)
        con_help_layout = rootView?.findViewById(R.id.con_help_layout)
        onMenu()
        devFun()
    }

    // Shows the developer options entry only when it has been enabled in the stored settings.
    private fun devFun() {
        // Any stored value other than exactly "1" hides the row, and GONE also frees its space.
        // This runs only when the view is created, so a changed setting shows only after the view
        // is rebuilt.
        if (CommonFunc.getstringvaluefromkey(activity, CommonFunc.DEV_OPTION) == "1") {
            con_dev_layout?.visibility = View.VISIBLE
        } else {
            con_dev_layout?.visibility = View.GONE
        }
    }

    private fun onMenu() {
        // The account row opens nothing here; it passes this class's simple name as the tag so the
        // host decides what to show.
        txtAccount?.setOnClickListener { view: View? -> menuPressedListener?.menu(TAG) }
        txtDeveloperOpt?.setOnClickListener { view: View? ->
            val intent = Intent(activity, DeveloperOptionActivity::class.java)
            activity?.startActivity(intent)
        }
        // Opens the Privacy activity with the troubleshoot string as "title" and
        // CommonFunc.help_us_en as "url"; those extra keys must match what that activity reads.
        txtHelpOpt?.setOnClickListener { view: View? ->
            val intent = Intent(context, Privacy::class.java)
            intent.putExtra("title", resources.getString(R.string.troubleshoot))
            intent.putExtra("url", CommonFunc.help_us_en)
            startActivity(intent)
        }
        // The device, room, away mode, system settings and about rows each start one activity with
        // no extras through the host activity; when activity is null the click does nothing.
        txtDevices?.setOnClickListener { view: View? ->
            val intent = Intent(activity, DeviceListActivity::class.java)
            activity?.startActivity(intent)
        }
        txtRooms?.setOnClickListener { view: View? ->
            val intent = Intent(activity, RoomListActivity::class.java)
            activity?.startActivity(intent)
        }
        txtAwayMode?.setOnClickListener { view: View? ->
            val intent = Intent(activity, AwayModeActivity::class.java)
            activity?.startActivity(intent)
        }
        txtSystemSettings?.setOnClickListener { view: View? ->
            val intent = Intent(activity, SystemSettingActivity::class.java)
            activity?.startActivity(intent)
        }
        txtAbout?.setOnClickListener { view: View? ->
            val intent = Intent(activity, About::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Sends a support email through AylaLog.getEmailIntent to the SDK's support address, with a
     * fixed subject and a body of device, SDK and app details.
     */
    fun handleSendEmail() {
        val serviceString = resources.getString(R.string.environment)
        val emails = arrayOf(
            AylaNetworks.getSupportEmail()
        )
        // 200 is only the starting capacity; the builder grows as the lines are appended.
        val body = StringBuilder(200)
            .append("Latest logs from Acme app attached")
            .append(
                """
                
                                
                                Phone model: ${SystemInfoUtils.getModel()}
                                """.trimIndent()
            )
            .append(
                """
                
                                OS Version: ${SystemInfoUtils.getOSVersion()}
                                """.trimIndent()
            )
            .append(
                """
                
                                SDK Version: ${SystemInfoUtils.getSDKVersion()}
                                """.trimIndent()
            )
            .append(
                """
                
                                Country: ${SystemInfoUtils.getCountry()}
                                """.trimIndent()
            )
            .append(
                """
                
                                Language: ${SystemInfoUtils.getLanguage()}
                                """.trimIndent()
            )
            .append(
                """
                
                                Network Operator: ${SystemInfoUtils.getNetworkOperator()}
                                """.trimIndent()
            )
            .append(
                """
                
                                Ayla SDK version: ${AylaNetworks.getVersion()}
                                """.trimIndent()
            )
            .append("\nAcme app version: " + SystemInfoUtils.getAppVersion(activity?.applicationContext))
            .append("\nAcme Build Type: release")
            .append(
                """
                
                                Ayla Service: $serviceString
                                """.trimIndent()
            )
        // The subject and body built above are passed to the SDK; a null result means no intent
        // could be made and goes to the email_send_error toast.
        var intent = AylaLog.getEmailIntent(
            activity?.applicationContext, emails, "Acme Logs",
            body.toString()
        )
        if (intent != null) {
            // resolveActivity checks that some installed app can handle the email before it is
            // started; without one, the no_configured_email_error toast is shown instead.
            if (intent.resolveActivity(activity?.packageManager!!) != null) {
                // Wrapping the intent in a chooser with the app_chooser_title string lets the user
                // pick the mail app on each send.
                intent = Intent.createChooser(
                    intent,
                    resources.getString(R.string.app_chooser_title)
                )
                startActivity(intent)
            } else {
                Toast.makeText(
                    activity,
                    context?.let {
                        it.getResources()
                            .getString(R.string.no_configured_email_error)
                    },
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                activity,
                resources.getString(R.string.email_send_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
