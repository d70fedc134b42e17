/*
 * Shows the firmware check step for the device being set up. It sets the device icon, asks an
 * AylaIccManager for user-consent OTA jobs for DeviceHomeActivity._deviceDSN and reports the
 * outcome both in the screen text and in a dialog. The dialog closes only through Continue, which
 * navigates to tagScreen. The check runs again each time the view is created.
 */
package com.welvibex.wiser.ui.deviceprovision.setupdevice

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.icc.AylaIccManager
import com.aylanetworks.aylasdk.icc.userconsent.AylaUserConsentJob
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

class FirmwareUpdateFragment() : BaseFragment()
{

    /**
     * Navigation target passed when Continue is tapped in the result dialog.
     */
    private var tagScreen = "screen11"
    private var rootView: View? = null
    private var txtVerify: TextView? = null
    /**
     * Replaced with a new manager on each checkForOTA call.
     */
    var _iccManager: AylaIccManager? = null
    private var progressBar: ProgressBar? = null
    private var imgsetupbox : ImageView? = null

    val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession");

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_screen_device_checkfirmware, container, false)
        initViews()
        return rootView
    }

    private fun initViews()
    {
        progressBar = rootView?.findViewById(R.id.progressBar)
        txtVerify = rootView?.findViewById(R.id.txtVerify)
        imgsetupbox = rootView?.findViewById(R.id.imgsetupbox)
        updateDeviceIcon()
        checkForOTA()
    }

    /**
     * Only the first device entry and its first job are read. A status of PROCESSING, PENDING or
     * SCHEDULED, matched case-sensitively, gives the OTA message. Every other case gives "No OTA
     * update scheduled.": an empty response, no jobs, a null or empty status, or a status such as
     * "processing" or "COMPLETED". A null _deviceDSN throws before the request is sent.
     */
    private fun checkForOTA() {
        _iccManager = AylaIccManager(sessionManager)

            if (_iccManager != null) {
                _iccManager!!.fetchUserConsentOTAJobs(
                    arrayOf(DeviceHomeActivity._deviceDSN!!),
                    Response.Listener<Array<AylaUserConsentJob.Device>>{ response ->
                        // A screen left before the answer shows nothing; a new view asks again.
                        if (view == null) return@Listener
                        if (response.isNotEmpty()) {
                            val ota_device_job = response.first()
                            val device_jobs = ota_device_job?.device_jobs
                            if (device_jobs != null && device_jobs.size > 0) {
                                val job = device_jobs.first()
                                val status = job?.device_status
                                if (status != null && status.length > 0) {
                                    if (status.equals("PROCESSING") || status.equals("PENDING") || status.equals("SCHEDULED")) {
                                        showCustomDialog(requireActivity(), "The device is doing an OTA and will do a reboot. The process will take approximately 5 minutes.")
                                    } else {
                                        showCustomDialog(requireActivity(), "No OTA update scheduled.")
                                    }
                                } else {
                                    showCustomDialog(requireActivity(), "No OTA update scheduled.")
                                }
                            } else {
                                showCustomDialog(requireActivity(), "No OTA update scheduled.")
                            }
                        } else {
                            showCustomDialog(requireActivity(), "No OTA update scheduled.")
                        }
                },
                ErrorListener {  e ->
                    if (view == null) return@ErrorListener
                    // A failed fetch still shows the dialog with the failed_fetch_ota text, so the
                    // user can go on.
                    showCustomDialog(requireActivity(), resources.getString(R.string.failed_fetch_ota))
                    Log.e("scanForDevices ", "Failed to fetch the OTA " + e.toString())
                }
               )
            }
    }

    /**
     * Hides the progress bar and writes the message to the screen text and to a dialog built from
     * layout_screen_firmwareupdate_popup. setCancelable(false) stops back presses and outside taps
     * from closing the dialog, so Continue is the only way out; it dismisses the dialog and
     * navigates to tagScreen.
     */
    private fun showCustomDialog(context: Activity, message: String) {
        progressBar?.visibility = View.INVISIBLE
        txtVerify?.text = message
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val dialogView: View = inflater.inflate(R.layout.layout_screen_firmwareupdate_popup, null, false)

        val txtContinue = dialogView.findViewById<TextView>(R.id.txtContinue)
        val txtFirmwaretext = dialogView.findViewById<TextView>(R.id.txtFirmwaretext)

        txtFirmwaretext?.text = message
        dialogBuilder.setView(dialogView)
        val alertDialog: AlertDialog = dialogBuilder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()

        txtContinue.setOnClickListener {
            alertDialog.dismiss()
            deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
        }
    }

    /**
     * Matches _devicetypeName exactly and case-sensitively. Any other name, an empty one included,
     * gets the outlet icon.
     */
    private fun updateDeviceIcon() {
        if (DeviceHomeActivity._devicetypeName.equals("Plug-in Outlets", ignoreCase = false)) {
            imgsetupbox?.setBackgroundResource(R.drawable.ic_plug_in_outlet_setup)
        } else if (DeviceHomeActivity._devicetypeName.equals("Dimmers", ignoreCase = false)) {
            imgsetupbox?.setBackgroundResource(R.drawable.ic_dimmer_setup)
        }else if (DeviceHomeActivity._devicetypeName.equals("Switches", ignoreCase = false)) {
            imgsetupbox?.setBackgroundResource(R.drawable.ic_switch_setup)
        } else {
            imgsetupbox?.setBackgroundResource(R.drawable.ic_outlet_setup)
        }
    }
}
