/*
 * Reads barcodes from the camera preview, shows a join dialog with the Wi-Fi SSID and password
 * taken from the code, and stores them in DeviceHomeActivity's static fields before asking for
 * navigation. onCreateView wires the views and starts the QR animation. Each onResume builds a new
 * detector and camera source, and onPause releases them. The detector's processor splits the raw
 * value on ";" to find an OEM field, then posts to a view so display and dialog work run on the UI
 * thread. On Continue, a found OEM field picks a device type name and "screen3"; otherwise
 * navigation uses tagScreen.
 */
package com.welvibex.wiser.ui.deviceprovision.qrcodesetup

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

import java.io.IOException

private const val TAG = "ScanBarcodeFragment"

class ScanBarcodeFragment :  BaseFragment() {

    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    var surfaceView: SurfaceView?=null
    var txtBarcodeValue: TextView?=null
    var qr_img:ImageView?=null
    /**
     * Holds the fields of the most recent raw value, split on ";".
     */
    var splitOEM :Array<String>?=null
    private var rootView: View? = null
    /**
     * Holds the last text shown: the email address for email codes, otherwise displayValue.
     */
    var intentData : String =""
    /**
     * Is true while the join dialog may open. A shown dialog sets it false and Cancel sets it true
     * again, so repeated detections of one code open only one dialog.
     */
    var flag : Boolean? = true
    /**
     * Is the navigation tag used on Continue when the scanned code had no OEM field.
     */
    private var tagScreen = "screen2"
    /**
     * An empty value means the last code had no field containing "OEM".
     */
    var oemModel :String =""

    companion object{
        /**
         * Is the request code sent with the camera permission request.
         */
        const val REQUEST_CAMERA_PERMISSION = 201

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_screen_fragment_barcode, container, false)
        // Must run after rootView is assigned, because every view lookup goes through rootView.
        initViews()
        return rootView
    }


    private fun initViews() {
        txtBarcodeValue=rootView?.findViewById(R.id.txtBarcodeValue)
        surfaceView=rootView?.findViewById(R.id.surfaceView)
        qr_img=rootView?.findViewById(R.id.img_qr)
        DeviceHomeActivity._tagScreen = "screen1"
        qr_anim()

    }

    fun qr_anim() {
        val animation: Animation = AnimationUtils.loadAnimation(requireContext(), R.anim.qr_anim)

        qr_img?.startAnimation(animation)
    }

    /**
     * Called from every onResume because onPause releases the camera source, so the detector and
     * camera are built again each time and started again on a surface that is already there.
     */
    private fun initialiseDetectorsAndSources() {
        // ALL_FORMATS accepts any symbology. The wifi fields that the dialog reads exist only for
        // Wi-Fi QR codes.
        barcodeDetector = BarcodeDetector.Builder(activity)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()
        Log.d(TAG, "initialiseDetectorsAndSources: 7")





        // The preview size is a request. The camera source picks the closest size the device
        // supports.
        cameraSource = CameraSource.Builder(activity, barcodeDetector)
            .setRequestedPreviewSize(1920, 1080)
            .setAutoFocusEnabled(true)
            .build()
        Log.d(TAG, "initialiseDetectorsAndSources: 6")



        surfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {

                try {
                     // Without camera permission a request is made and the camera is not started
                     // here; it starts in onResume once the permission is granted.
                     if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                         cameraSource?.start(surfaceView!!.holder)
                         Log.d(TAG, "surfaceCreated: 1")
                    } else {
                        // The permission result is delivered to the host activity, not to this
                        // callback.
                        ActivityCompat.requestPermissions(activity!!, arrayOf<String>(Manifest.permission.CAMERA),
                            REQUEST_CAMERA_PERMISSION
                        )
                          Log.d(TAG, "surfaceCreated: 2")
                    }
                } catch (e: IOException) {
                    // start throws IOException when the camera cannot be opened. The error is only
                    // logged and the preview stays blank.
                    e.printStackTrace()
                     Log.d(TAG, "surfaceCreated: 3")
                }
            }





            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                Log.d(TAG, "surfaceCreated: 4")

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stopping here keeps the camera from drawing to a surface that is going away.
                cameraSource?.stop()
                Log.d(TAG, "surfaceCreated: 5")
            }
        })

        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode?> {
            override fun release() {

            }

            override fun receiveDetections(detections: Detector.Detections<Barcode?>) {
                val detectedItems: SparseArray<Barcode?> = detections.detectedItems
                // Frames with no barcode are ignored and leave every field unchanged.
                if (detectedItems.size() != 0) {
                    Log.e("receiveDetections ", "is wifi-ssid di" + detectedItems.valueAt(0)!!.rawValue)
                    // For example, "a;b;OEM-x" gives three fields and oemModel becomes "OEM-x".
                    // The check is case-sensitive, so "oem-x" would leave oemModel empty.
                    splitOEM = detectedItems.valueAt(0)!!.rawValue.split(";").toTypedArray()
                    // Each code reads its own model; when several fields contain "OEM", the last one wins.
                    oemModel = ""
                    for (field in splitOEM!!){
                        if (field.contains("OEM")){
                            oemModel=field
                            Log.e("OEMDetection ", "is " + field)
                        }
                    }
                    // Detections arrive off the UI thread, so text and dialog work is posted to
                    // run on the view's thread.
                    txtBarcodeValue!!.post(object :Runnable{
                        override fun run() {

                            // Email codes only display the address and never open the join dialog.
                            if (detectedItems.valueAt(0)!!.email!= null){
                                txtBarcodeValue!!.removeCallbacks(null)
                                intentData=detectedItems.valueAt(0)!!.email.address
                                txtBarcodeValue!!.setText(intentData)

                            }else{
                                intentData=detectedItems.valueAt(0)!!.displayValue
                                txtBarcodeValue!!.setText(intentData)

                                if (flag == true) {
                                    try {
                                        // If the code carries no Wi-Fi data, reading wifi throws
                                        // and the exception is swallowed. The flag then stays
                                        // true, so a later detection can still open the dialog.
                                        showCustomDialog(activity!!, detectedItems.valueAt(0)!!.wifi.ssid, detectedItems.valueAt(0)!!.wifi.password)
                                        flag = false
                                    }catch ( e : Exception){
                                    }
                                }

                            }


                        }
                    })

                }
            }
        })
    }

    /**
     * Builds a non-cancellable dialog from a custom layout, so only the Continue and Cancel
     * handlers close it.
     */
    fun showCustomDialog(
        context: Activity,
        deviceSSID: String,
        password: String
    ) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_screen_connectdevice_popup, null, false)

        val txtJoin: TextView = view.findViewById(R.id.txtJoin)
        val txtCancel: TextView = view.findViewById(R.id.txtCancel)
        // These two views may be missing from the layout, so they are looked up as nullable and
        // set only when found.
        val txtDescription:TextView? = view.findViewById(R.id.textView23)
        val txtDeviceDetails:TextView? = view.findViewById(R.id.textView20)

        txtJoin.text = resources.getString(R.string.txt_qr_Continue)
        // The description is desc1 + SSID + desc2 + password, joined with no separators.
        val text = (resources.getString(R.string.txt_qr_code_desc1)+deviceSSID+
                resources.getString(R.string.txt_qr_code_desc2)+password)
        val details = resources.getString(R.string.txt_qr_device_details)

        if(txtDescription !=null) {
            txtDescription.text=text
        }

        if(txtDeviceDetails !=null) {
            txtDeviceDetails.text=details
        }

        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val alertDialog = builder.create()
        // Back and outside taps cannot dismiss the dialog. Without this, flag would stay false,
        // and no other dialog could open until a Cancel reset it.
        alertDialog.setCancelable(false)
        alertDialog.show()

        txtJoin.setOnClickListener(){
            // The SSID, password and QR-origin flag are stored on the activity before navigation
            // is requested.
            DeviceHomeActivity._deviceSSIDName = deviceSSID
            DeviceHomeActivity._deviceSSIDPassword = password
            DeviceHomeActivity._isfromScanQRScreen = true
            // oemModel is read at click time, so it reflects the latest detection, which may be
            // newer than the code that opened the dialog.
            if (oemModel!=""){
                updateDeviceDetails(oemModel)
            }else{
                deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
            }

            alertDialog?.dismiss()
        }

        txtCancel.setOnClickListener(){
            // Re-enables the dialog so the next detection can offer joining again.
            flag = true
            alertDialog?.dismiss()
        }

    }

    /**
     * Checks the model strings in order and the first contained match wins. Any other value maps
     * to "Outlets", and every branch navigates to "screen3".
     */
    private fun updateDeviceDetails(oemModel: String){
        Log.e("updateDeviceDetails ", "oemModel " + oemModel)
        if (oemModel.contains("SQR621U1XXW")){
            DeviceHomeActivity._devicetypeName = "Plug-in Outlets"
            deviceNavigation?.onCallBackDeviceNavigation("screen3")
        }else if (oemModel.contains("SQR226U1XXW")){
            DeviceHomeActivity._devicetypeName = "Dimmers"
            deviceNavigation?.onCallBackDeviceNavigation("screen3")
        }else if (oemModel.contains("SQR141U1XXW")){
            DeviceHomeActivity._devicetypeName = "Switches"
            deviceNavigation?.onCallBackDeviceNavigation("screen3")
        }else{
            DeviceHomeActivity._devicetypeName = "Outlets"
            deviceNavigation?.onCallBackDeviceNavigation("screen3")
        }

    }

    override fun onPause() {
        super.onPause()
        // Releases the camera and detector. onResume builds new ones rather than reusing these.
        cameraSource!!.release()
    }

    override fun onResume() {
        super.onResume()
        // Builds a new detector and source here because onPause released the previous ones.
        initialiseDetectorsAndSources()
        // A surface that outlived the pause (as under the permission dialog) calls no
        // surfaceCreated again, so the new source is started on it here.
        if (surfaceView!!.holder.surface?.isValid == true && ActivityCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource?.start(surfaceView!!.holder)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }

}
