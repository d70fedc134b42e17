/*
 * Shows the user's saved address on a Google map and lets them replace it with the device's
 * current location. On resume it checks location permission, fills the address card from
 * HomeScreenActivity.aylaUserObj and centres the map on the coordinates held in
 * HomeScreenActivity.locationUpdateMsg, either zoomed in with a marker or at the default zoom
 * without one. Tapping the location icon reads the last known fix, reverse-geocodes it on a worker
 * thread into HomeScreenActivity.addressArray, shows it, and sets
 * HomeScreenActivity.isCurrentLocation. The confirm button saves through UpdateMapViewModel only
 * when that flag is set and locatedAddressDiffers reports a change; otherwise it hands control
 * back to the host. Almost all state is shared with the host through HomeScreenActivity's static
 * fields, so what this screen shows depends on what the host stored there.
 */
package com.welvibex.wiser.ui.account.map

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.aylanetworks.aylasdk.AylaLog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.account.AccountFragment
import com.welvibex.wiser.ui.home.MenuPressedListener
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc

import java.util.HashMap
import java.util.Locale

/**
 * The inflated layout must hold a child SupportMapFragment with id map, and the host activity must
 * implement MenuPressedListener or attaching throws.
 */
class MapFragment : Fragment() {

    /**
     * Set once in onCreateView; every view lookup in initViews goes through it, so initViews must
     * run after inflation.
     */
    private var rootView: View? = null
    private var imgLocation: ImageView? = null
    private var textAddress: TextView? = null
    private var btnConform: Button? = null
    private var cv_address: CardView? = null
    /**
     * Looked up from the child fragment manager in initViews; the three map methods dereference it
     * with !!, so they need initViews to have run.
     */
    var mapFragment: SupportMapFragment? = null
    var menuPressedListener: MenuPressedListener? = null
    /**
     * Kept from onAttach and used for toasts and for the package name in the settings link.
     */
    var hostContext: Context? = null
    /**
     * One progress dialog per fragment, shown when a profile save starts and dismissed by the
     * result observer.
     */
    private var dialog = ProgressDialogAyla()
    lateinit var updateMapViewModel: UpdateMapViewModel
    /**
     * Created in initViews from the activity; only the location icon's click handler reads it.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Only onActivityResult checks this code; permission requests pass their own code 1 through a
     * different callback.
     */
    private val AUTOCOMPLETE_REQUEST_CODE = 1
    /**
     * Set here with a safe cast, so it may be null; the map methods reassign it from the current
     * context.
     */
    var accountPressedListener: AccountFragment.AccountPressedListener? = null

    /**
     * Fails fast when the host lacks MenuPressedListener, while AccountPressedListener is optional
     * at this point.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
        if (context is MenuPressedListener) {
            menuPressedListener = context
            accountPressedListener = context as? AccountFragment.AccountPressedListener
        } else {
            throw RuntimeException(context.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_address_maps, container, false)
        initViews()
        return rootView
    }

    /**
     * Runs on every return to the screen, so the address text and the map are rebuilt each time
     * from the static values in HomeScreenActivity.
     */
    override fun onResume() {
        super.onResume()
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The rationale check is made for the coarse permission while only fine location is
            // requested. ActivityCompat.requestPermissions targets the activity, so the grant
            // result goes to the activity's callback, not to this fragment.
            if (!neverAskAgainSelected(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    1
                )
            } else {
                // With never-ask-again chosen, the map still centres on the stored coordinates,
                // only without the zoom and marker.
                mapUpdateFullSize()
            }
            // Without permission the method stops here, so the profile address below is not
            // written into the card on this pass.
            return
        }
        if (HomeScreenActivity.aylaUserObj != null) {
            textAddress?.text = addressAylaUserObj()
        }

        // A null or blank message means there are no coordinates to parse, so the user only sees a
        // generic error toast and the map is left as it is.
        if (HomeScreenActivity.locationUpdateMsg != null && HomeScreenActivity.locationUpdateMsg?.trim() != "") {

            // A null mapViewFull is not equal to false, so null also takes the full-size branch;
            // only an explicit false gets the zoomed map with a marker.
            if (HomeScreenActivity.mapViewFull == false) {
                mapUpdate()
            } else {
                mapUpdateFullSize()
            }
        } else {
            Toast.makeText(hostContext, hostContext?.resources?.getString(R.string.Something_went_wrong), Toast.LENGTH_SHORT)
                .show()
        }

    }

    /**
     * Joins the profile's street, city, state, zip and country, skipping any that are null or
     * blank after trim. For example, street "12 Main St", blank city and state "KA" give "12 Main
     * St, KA".
     */
    fun addressAylaUserObj(): String {
        var joinedAddress = ""
        var address = ""
        if (HomeScreenActivity.aylaUserObj?.street != null) {
            if (HomeScreenActivity.aylaUserObj?.street.toString().trim() != "") {
                // Street is written first with no separator; each later field adds ", " in front,
                // so with no street the result starts with ", ".
                joinedAddress = HomeScreenActivity.aylaUserObj?.street.toString()
            }
        }
        if (HomeScreenActivity.aylaUserObj?.city != null) {
            if (HomeScreenActivity.aylaUserObj?.city.toString().trim() != "") {
                joinedAddress = "$joinedAddress, ${HomeScreenActivity.aylaUserObj?.city.toString()}"
            }
        }
        if (HomeScreenActivity.aylaUserObj?.state != null) {
            if (HomeScreenActivity.aylaUserObj?.state.toString().trim() != "") {
                joinedAddress = "$joinedAddress, ${HomeScreenActivity.aylaUserObj?.state.toString()}"
            }
        }

        if (HomeScreenActivity.aylaUserObj?.zip != null) {
            if (HomeScreenActivity.aylaUserObj?.zip.toString().trim() != "") {
                joinedAddress = "$joinedAddress, ${HomeScreenActivity.aylaUserObj?.zip.toString()}"
            }
        }
        if (HomeScreenActivity.aylaUserObj?.country != null) {
            if (HomeScreenActivity.aylaUserObj?.country.toString().trim() != "") {
                joinedAddress = "$joinedAddress, ${HomeScreenActivity.aylaUserObj?.country.toString()}"
            }
        }
        address = joinedAddress

        // Collapses doubled separators to a single comma; the space after the first comma is
        // dropped, so "a, , b" becomes "a, b" but "a,, b" becomes "a, b" too.
        address = address.replace(", ,", ",")
        address = address.replace(",,", ",")

        return address
    }

    /**
     * Wires the views and click handlers once per view creation; it also clears the located flag,
     * so confirm cannot save until a new locate succeeds.
     */
    private fun initViews() {

        HomeScreenActivity.isCurrentLocation = false
        imgLocation = rootView?.findViewById(R.id.imgLocation)
        textAddress = rootView?.findViewById(R.id.textAddress)
        btnConform = rootView?.findViewById(R.id.btnConform)
        cv_address = rootView?.findViewById(R.id.cv_address)
        // The nullable cast yields null when no fragment has id map, which the map methods' !!
        // would then reject inside their try blocks.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?

        cv_address?.setOnClickListener {
            accountPressedListener?.onHomepressed()
        }


        // Saving needs two things: a successful locate in this view and a located address that
        // differs from the profile. In every other case the host callback is called without
        // saving.
        btnConform?.setOnClickListener {

            if (HomeScreenActivity.isCurrentLocation == true) {
                if (locatedAddressDiffers()) {
                    updateMapProfile()
                } else {
                    menuPressedListener?.onCallbackpressed()
                }
            } else {
                menuPressedListener?.onCallbackpressed()
            }


        }
        fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(requireActivity())


        // Repeats the permission check from onResume, but in the never-ask-again case it offers a
        // dialog that leads to the app's settings page.
        imgLocation?.setOnClickListener {
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (!neverAskAgainSelected(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        1
                    )
                } else {
                    showLocationMsg(resources.getString(R.string.LocationError), resources.getString(
                        R.string.Please_enable_the_location))
                }
                return@setOnClickListener
            }
            // A successful task can still carry a null location, for example when no fix is
            // cached; then nothing happens and no message is shown.
            fusedLocationClient?.lastLocation!!.addOnCompleteListener(
                requireActivity()
            ) { task ->
                AylaLog.d(
                    "AylaConnectivityMgr",
                    "initViews: result :" + (if (task.isSuccessful) task.result else task.exception) + "   @@ " + task.isSuccessful
                )
                var location: Location? = null
                if (task.isSuccessful && task.result != null) {
                    location = task.result
                    val latitude: Double? = location?.latitude
                    val longitude: Double? = location?.longitude
                    // Returns early when the fragment is no longer attached, since Geocoder needs
                    // a context.
                    val geocoder = Geocoder(context ?: return@addOnCompleteListener, Locale.getDefault())
                    // The lookup goes to the network, so it runs off the main thread; what it found is
                    // shown on the main thread, and only while the screen is still there.
                    Thread {
                        // Any geocoder failure becomes an empty list, which the UI block below
                        // then has to handle.
                        val addresses = try {
                            geocoder.getFromLocation(latitude!!, longitude!!, 1)
                        } catch (e: Exception) {
                            emptyList<Address>()
                        }
                        // Skipped when the fragment has lost its activity by the time the lookup
                        // ends.
                        activity?.runOnUiThread {
                            try {
                                // A fresh map on each locate, so keys left from an earlier lookup
                                // cannot mix into this one. With an empty result list,
                                // addresses[0] throws right after this; the empty catch then
                                // leaves the map empty, the text unchanged and the flag false.
                                HomeScreenActivity.addressArray = HashMap()
                                if (addresses[0].featureName != null) {
                                    val thoroughfare = if ((addresses[0].thoroughfare != null)) {
                                        addresses[0].thoroughfare
                                    } else {
                                        ""
                                    }
                                    // add_1 is feature name plus thoroughfare, as in "12" and
                                    // "Main St" giving "12 Main St"; a null thoroughfare leaves a
                                    // trailing space, as in "12 ".
                                    HomeScreenActivity.addressArray?.put(
                                        "add_1",
                                        addresses[0].featureName + " " + thoroughfare
                                    )
                                }
                                // add_2 is always empty, but updateMapProfile and
                                // locatedAddressDiffers still append it after a space.
                                HomeScreenActivity.addressArray?.put("add_2", "")
                                if (addresses[0].locality != null) HomeScreenActivity.addressArray?.put(
                                    "city",
                                    addresses[0].locality
                                )
                                if (addresses[0].adminArea != null) HomeScreenActivity.addressArray?.put(
                                    "state",
                                    addresses[0].adminArea
                                )
                                if (addresses[0].postalCode != null) HomeScreenActivity.addressArray?.put(
                                    "pin_code",
                                    addresses[0].postalCode
                                )
                                if (addresses[0].countryName != null) HomeScreenActivity.addressArray?.put(
                                    "country",
                                    addresses[0].countryName
                                )

                                textAddress?.text = currentAddressText(addresses[0])
                                // Set only once an address was found, so confirm saves no stale or empty one.
                                HomeScreenActivity.isCurrentLocation = true
                                Log.e("AylaConnectivityMgr", "\n addressfull: address ${textAddress?.text}   ~~ ${addresses[0].toString()}")
                                for (address in addresses) {
                                    Log.e("AylaConnectivityMgr", "\n  ~~~: address ${textAddress?.text}   ~~ ${address.toString()}")
                                    AylaLog.e("\n  ~~~: current address ", " ::: " + address.toString())
                                }
                            } catch (e: Exception) {
                            }

                            // Runs after the try, so the map moves to the fix even when no address
                            // could be read.
                            showCurrentLocation(latitude, longitude)
                        }
                    }.start()
                }
            }
        }

    }

    /**
     * Builds display text from a geocoded address, skipping null or empty parts. For example,
     * feature "12", thoroughfare "Main St", locality "Pune" and postal code "411001" give "12 Main
     * St, Pune, 411001"; without a feature name the text starts with a space.
     */
    fun currentAddressText(address: Address): String {
        var addressFull = ""
        if (address.featureName != null && address.featureName != "") {
            addressFull = address.featureName
        }

        if (address.thoroughfare != null && address.thoroughfare != "")
            addressFull = "$addressFull ${address.thoroughfare}"

        if (address.locality != null && address.locality != "")
            addressFull = "$addressFull, ${address.locality}"

        if (address.adminArea != null && address.adminArea != "")
            addressFull = "$addressFull, ${address.adminArea}"

        if (address.postalCode != null && address.postalCode != "")
            addressFull = "$addressFull, ${address.postalCode}"

        if (address.countryName != null && address.countryName != "")
            addressFull = "$addressFull, ${address.countryName}"

        return addressFull
    }

    /**
     * This returns true when any located field differs from the saved profile.
     * Street is compared as "add_1 add_2", so with add_2 always "" it has a trailing space, as in
     * "12 Main St ", which a saved street without that space never equals.
     */
    fun locatedAddressDiffers(): Boolean {

        Log.d(
            "AylaConnectivityMgr",
            "initViews: address 1 :" + HomeScreenActivity.addressArray?.get("add_1") + ", " + HomeScreenActivity.addressArray?.get(
                "add_2"
            ) + " :  " + HomeScreenActivity.aylaUserObj?.street
        )
        Log.d(
            "AylaConnectivityMgr",
            "initViews: address 3 :" + HomeScreenActivity.addressArray?.get("city") + " :  " + HomeScreenActivity.aylaUserObj?.city
        )
        Log.d(
            "AylaConnectivityMgr",
            "initViews: address 4 :" + HomeScreenActivity.addressArray?.get("state") + " :  " + HomeScreenActivity.aylaUserObj?.state
        )
        Log.d(
            "AylaConnectivityMgr",
            "initViews: address 5 :" + HomeScreenActivity.addressArray?.get("pin_code") + " :  " + HomeScreenActivity.aylaUserObj?.zip
        )
        Log.d(
            "AylaConnectivityMgr",
            "initViews: address 5 :" + HomeScreenActivity.addressArray?.get("country") + " :  " + HomeScreenActivity.aylaUserObj?.country
        )

        // true when the located address differs from the saved profile address
        if ((HomeScreenActivity.addressArray?.get("add_1") + " " + HomeScreenActivity.addressArray?.get(
                "add_2"
            )) != HomeScreenActivity.aylaUserObj?.street
        ) {
            return true
        }
        // These checks use Kotlin's null-aware equality, so a key absent from the map and a null
        // profile field count as equal. If addressArray itself is null, the street check above
        // compares the string "null null".
        if (HomeScreenActivity.addressArray?.get("city") != HomeScreenActivity.aylaUserObj?.city) {
            return true
        }
        if (HomeScreenActivity.addressArray?.get("state") != HomeScreenActivity.aylaUserObj?.state) {
            return true
        }
        if (HomeScreenActivity.addressArray?.get("pin_code") != HomeScreenActivity.aylaUserObj?.zip) {
            return true
        }
        if (HomeScreenActivity.addressArray?.get("country") != HomeScreenActivity.aylaUserObj?.country) {
            return true
        }

        // False only when all five parts match, in which case confirm just returns to the host.
        return false
    }

    /**
     * Compares the stored rationale flag with the current shouldShowRequestPermissionRationale
     * value and reports true when they differ. For example, stored true and now false gives true,
     * and so does stored false and now true; equal values give false.
     */
    fun neverAskAgainSelected(permission: String): Boolean {
        val prevShouldShowStatus = getRationaleDisplayStatus(requireContext(), permission)
        val currShouldShowStatus = shouldShowRequestPermissionRationale(permission)
        return prevShouldShowStatus != currShouldShowStatus
    }

    /**
     * Reads the flag saved under the permission name in the GENERIC_PREFERENCES file; it is false
     * when nothing was stored.
     */
    fun getRationaleDisplayStatus(context: Context, permission: String): Boolean {
        val genPrefs = context.getSharedPreferences(
            "GENERIC_PREFERENCES",
            Context.MODE_PRIVATE
        )
        return genPrefs.getBoolean(permission, false)
    }

    /**
     * Builds a dialog that cannot be cancelled, with a Settings button and a Cancel button; any
     * error while showing it is swallowed.
     */
    fun showLocationMsg(title: String, message: String) {
        val builder =
            AlertDialog.Builder(requireContext())
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)

        // Sets CommonFunc.app_open_status before opening this app's details page, using a package:
        // URI built from the host's package name.
        builder.setPositiveButton(getString(R.string.Settings), object : DialogInterface.OnClickListener {
            public override fun onClick(di: DialogInterface, i: Int) {
                CommonFunc.app_open_status = true
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.setData(Uri.parse("package:" + hostContext?.packageName))
                startActivity(intent)
            }
        }).setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
            public override fun onClick(di: DialogInterface, i: Int) {
                builder.create().dismiss()
            }
        })

        if (!builder.create().isShowing)
            try {
                builder.create().show()
            } catch (e: Exception) {

            }
    }

    /**
     * Centres the map on the stored coordinates at the builder's default zoom with no marker, and
     * shows locationUpdateText as the address.
     */
    private fun mapUpdateFullSize() {
        Log.d("AylaConnectivityMgr", "mapUpdate: call 1 :${HomeScreenActivity.locationUpdateMsg}")

        // The hard cast means the host must implement AccountPressedListener here; it throws
        // before the try below.
        accountPressedListener = context as AccountFragment.AccountPressedListener

        try {

            textAddress?.text = HomeScreenActivity.locationUpdateText

            // The coordinates are the second comma-separated part, split on "~": for "x,12.5~77.3"
            // latitude is 12.5 and longitude 77.3. A missing part or a non-number throws and is
            // swallowed by the catch, and the map is then left unchanged.
            val latitude = if (HomeScreenActivity.locationUpdateMsg != null) {
                HomeScreenActivity.locationUpdateMsg?.split(",")!![1]?.split("~")!![0].toDouble()
            } else {
                null
            }

            val longitude = if (HomeScreenActivity.locationUpdateMsg != null) {
                HomeScreenActivity.locationUpdateMsg?.split(",")!![1]?.split("~")!![1].toDouble()
            } else {
                null
            }

            // The try only covers the parsing and the request; onMapReady runs later, outside it.
            mapFragment!!.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(map: GoogleMap) {

                    map.mapType = GoogleMap.MAP_TYPE_NORMAL

                    map.clear()

                    // No zoom is set, so only the target, the 0 bearing and the 45 degree tilt are
                    // applied, over a 1000 ms animation.
                    val camPos = CameraPosition.builder().target(
                        LatLng(
                            latitude!!,
                            longitude!!
                        )
                    )
                        .bearing(0f).tilt(45f).build()
                    map.animateCamera(
                        CameraUpdateFactory.newCameraPosition(camPos),
                        1000, null
                    )

                    // The map type is set to NORMAL first and TERRAIN last, so terrain is what
                    // stays.
                    map.mapType = GoogleMap.MAP_TYPE_TERRAIN

                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Same parsing and camera path as mapUpdateFullSize, but zoomed to 20 and with a default
     * marker on the point.
     */
    private fun mapUpdate() {
        Log.d("AylaConnectivityMgr", "mapUpdate: call 2 : ${HomeScreenActivity.locationUpdateMsg}")

        accountPressedListener = context as AccountFragment.AccountPressedListener

        try {
            Log.d("AylaConnectivityMgr", "mapUpdate: ${HomeScreenActivity.locationUpdateText}")
            textAddress?.text = HomeScreenActivity.locationUpdateText

            val latitude = if (HomeScreenActivity.locationUpdateMsg != null) {
                HomeScreenActivity.locationUpdateMsg?.split(",")!![1]?.split("~")!![0].toDouble()
            } else {
                null
            }

            val longitude = if (HomeScreenActivity.locationUpdateMsg != null) {
                HomeScreenActivity.locationUpdateMsg?.split(",")!![1]?.split("~")!![1].toDouble()
            } else {
                null
            }

            mapFragment!!.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(map: GoogleMap) {

                    map.mapType = GoogleMap.MAP_TYPE_NORMAL

                    map.clear()

                    val camPos = CameraPosition.builder().target(
                        LatLng(
                            latitude!!,
                            longitude!!
                        )
                    ).zoom(20f)
                        .bearing(0f).tilt(45f).build()
                    map.animateCamera(
                        CameraUpdateFactory.newCameraPosition(camPos),
                        1000, null
                    )

                    // The coordinates were already checked by the !! in the camera step just
                    // above, so this second !! sees the same values.
                    map.addMarker(
                        MarkerOptions()
                            .position(
                                LatLng(
                                    latitude!!,
                                    longitude!!
                                )
                            )
                            .title("Wiser App")
                    )
                    map.mapType = GoogleMap.MAP_TYPE_TERRAIN

                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * The caller passes (latitude, longitude) in that order.
     */
    fun showCurrentLocation(latitude: Double?, longitude: Double?) {
        Log.e("AylaConnectivityMgr", "myMapCurrent: $latitude   lot : $longitude")
        Log.d("AylaConnectivityMgr", "mapUpdate: call 3 :${HomeScreenActivity.locationUpdateMsg}")
        // A safe cast here, unlike the two stored-coordinate methods, so a host without
        // AccountPressedListener just leaves the listener null.
        accountPressedListener = context as? AccountFragment.AccountPressedListener

        try {

            // Draws the freshly located point at zoom 20 with the map_dot drawable as its marker;
            // an earlier marker is removed by clear().
            mapFragment!!.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(map: GoogleMap) {

                    map.mapType = GoogleMap.MAP_TYPE_NORMAL

                    map.clear()

                    val camPos = CameraPosition.builder().target(
                        LatLng(
                            latitude!!,
                            longitude!!
                        )
                    ).zoom(20f)
                        .bearing(0f).tilt(45f).build()
                    map.animateCamera(
                        CameraUpdateFactory.newCameraPosition(camPos),
                        1000, null
                    )

                    map.addMarker(
                        MarkerOptions()
                            .position(
                                LatLng(
                                    latitude!!,
                                    longitude!!
                                )
                            )
                            .title("Wiser App")
                            .icon(
                                activity?.let {
                                    bitmapDescriptorFromVector(
                                        it.applicationContext,
                                        R.drawable.map_dot
                                    )
                                }
                            )
                    )
                    map.mapType = GoogleMap.MAP_TYPE_TERRAIN

                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap so the map can use it as a
     * marker icon. The resource must exist because of the !!, and the drawable needs a positive
     * intrinsic size for createBitmap to succeed.
     */
    private fun bitmapDescriptorFromVector(
        context: Context,
        vectorResId: Int
    ): BitmapDescriptor? {
        val vectorDrawable: Drawable = ContextCompat.getDrawable(context, vectorResId)!!
        vectorDrawable.setBounds(
            0,
            0,
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight
        )
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Handles only the autocomplete request code, and only by logging: a picked place's name and
     * id, an error status, or a cancel. The place is not applied to the map or the profile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    data?.let {
                        val place = Autocomplete.getPlaceFromIntent(data)
                        Log.i("TAG", "Place: ${place.name}, ${place.id}")
                    }
                }
                AutocompleteActivity.RESULT_ERROR -> {
                    data?.let {
                        val status = Autocomplete.getStatusFromIntent(data)
                        Log.i("TAG", status.statusMessage!!)
                    }
                }
                Activity.RESULT_CANCELED -> {
                    // The user canceled the operation.
                    Log.d("AylaConnectivityMgr", "onActivityResult: cancle")
                }
            }
            return
        }
        // Results for any other request code go on to the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows the progress dialog and sends the located address, with the stored first and last
     * names, to an activity-scoped view model, so the same instance lives across this fragment's
     * views.
     */
    private fun updateMapProfile() {
        dialog.show(requireContext())

        updateMapViewModel =
            ViewModelProviders.of(requireActivity()).get(UpdateMapViewModel::class.java)
        // The street is add_1 plus a space and add_2, or "" when add_1 is missing. The arguments
        // are passed as street, city, pin code, country, state, then the names.
        updateMapViewModel.init(
            if (HomeScreenActivity.addressArray?.get("add_1") == null) "" else HomeScreenActivity.addressArray?.get("add_1") + " " + (HomeScreenActivity.addressArray?.get(
                "add_2"
            ) ?: ""),
            HomeScreenActivity.addressArray?.get("city") ?: "",
            HomeScreenActivity.addressArray?.get("pin_code") ?: "",
            HomeScreenActivity.addressArray?.get("country") ?: "",
            HomeScreenActivity.addressArray?.get("state") ?: "",
            HomeScreenActivity.first_name.toString(),
            HomeScreenActivity.lastName.toString()
        )

        // The observer is tied to this fragment's view, so a result that comes after the user left
        // the screen is not shown.
        updateMapViewModel.getMyHomeMapTask()?.observe(viewLifecycleOwner, Observer<String> { res ->
            Log.d("AylaConnectivityMgr", "updateMapProfile: update address done: $res")

            dialog.dismiss()
            // Only the exact string "Success" counts as saved; that clears the located flag so a
            // second confirm does not save again, then shows the success popup.
            if (res.equals("Success")) {
                HomeScreenActivity.isCurrentLocation = false
                alertPopupChangeAddress(
                    activity,
                    resources.getString(R.string.text_title_acreation),
                    resources.getString(R.string.text_desc_acreation_success)
                )

            } else {
                Toast.makeText(
                    getContext(),
                    resources.getString(R.string.Something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

    }

    /**
     * Shows a popup that cannot be cancelled, with a title, a message and an OK label from the
     * common popup layout; the two text views are optional lookups.
     */
    fun alertPopupChangeAddress(context: Context?, title: String, desc: String) {

        val view: View =
            LayoutInflater.from(context).inflate(R.layout.layout_screen_common_ok_popup, null, false)

        val txtOK: TextView = view.findViewById(R.id.txtOK)
        val txtMessage: TextView? = view.findViewById(R.id.textView23)
        val txtTitle: TextView? = view.findViewById(R.id.textView21)


        txtOK.text = getString(R.string.ok)
        txtMessage?.text = desc
        txtTitle?.text = title


        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()

        // OK closes the popup first and then returns control to the host through the menu
        // callback.
        txtOK.setOnClickListener {
            // close the dialog
            alertDialog.dismiss()

            menuPressedListener?.onCallbackpressed()

        }

    }


}
