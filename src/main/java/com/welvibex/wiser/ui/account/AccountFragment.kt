/*
 * Shows the signed-in user's account screen: email, a location address built from the Ayla
 * profile, and buttons for the map view, password change and logout. On view creation, initViews
 * binds the widgets. It then reuses the profile cached in HomeScreenActivity.aylaUserObj, or
 * fetches one through fetchProfileViewModel behind a progress dialog and caches it. setViewData
 * builds two address strings from that profile: one is displayed and the other goes to
 * GeoCodeLocation, whose reply comes back through GeoCoderHandler. State is shared through
 * HomeScreenActivity's static fields, which this fragment writes.
 */
package com.welvibex.wiser.ui.account

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.aylanetworks.aylasdk.AylaUser
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.account.map.GeoCodeLocation
import com.welvibex.wiser.ui.account.myhome.fetchProfileViewModel
import com.welvibex.wiser.ui.home.MenuPressedListener
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc

class AccountFragment : Fragment() {

    internal lateinit var profileViewModel: fetchProfileViewModel
    private var rootView: View? = null

    private var txtLocation: TextView? = null
    private var imgLocation: ImageView? = null
    private var txtChangePW: TextView? = null
    private var txtlogout: TextView? = null
    var accountPressedListener: AccountPressedListener? = null
    var hostContext: Context? = null
    private var tv_address: TextView? = null
    /**
     * Gates the location icon; it becomes true only after setViewData has run with a non-null
     * user.
     */
    var addressShown=false
    private var tv_email: TextView? = null
     /**
      * Shown in fetchProfile and dismissed in the observer on every emission, whether or not the
      * user is null.
      */
     var dialog = ProgressDialogAyla()
    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
        // The host must be a MenuPressedListener or attaching fails; the cast below also throws
        // ClassCastException unless the host implements AccountPressedListener.
        if (context !is MenuPressedListener) {
            throw RuntimeException(context.toString())
        } else {
            accountPressedListener = context as AccountPressedListener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_screen_account, container, false)
        initViews()
        return rootView
    }

    private fun fetchProfile() {

        dialog.show(requireContext())

        profileViewModel =
            ViewModelProviders.of(this@AccountFragment).get(fetchProfileViewModel::class.java)
        profileViewModel.init("")
        val profileData: MutableLiveData<AylaUser>? =
            profileViewModel.getprofileTask()

        //Observe the updating data
        if (profileData != null) {
            // The activity is the lifecycle owner, so the observer follows the activity rather
            // than this fragment's view.
            profileData.observe(
                requireActivity()
            ) { user: AylaUser? ->
                dialog.dismiss()
                Log.d(
                    "AylaConnectivityMgr",
                    "fetchProfile: it :$user"
                )
                // On null, only a toast is shown and the cache stays empty, so the next initViews
                // fetches again.
                if (user != null) {

                    setViewData(user)
                    HomeScreenActivity.aylaUserObj = user

                } else
                    Toast.makeText(
                        hostContext,
                        hostContext?.resources?.getString(R.string.Something_went_wrong),
                        Toast.LENGTH_SHORT
                    )
                        .show()
            }
        }
    }
    /**
     * Prepends fields in the order country, zip, state, city, street, so the text reads street
     * first. Example: street "1 Main St,Apt 2", city "SF", state "CA", zip "94107", country "US"
     * gives "1 Main St, Apt 2, SF, CA, 94107, US" on screen. The geocoder string becomes "1 Main
     * St Apt 2 SF  CA  94107  US".
     */
    private fun setViewData(it: AylaUser?) {

        it?.apply {


            HomeScreenActivity.first_name = it.firstname
            HomeScreenActivity.lastName = it.lastname
            var locationAddress = ""
            var locationAddressView = ""
            // Stays true only if no zip, state, city or street part is added; a country on its own
            // keeps it true.
            HomeScreenActivity.mapViewFull=true
            if (it.country != null && it.country.trim() != "") {
                locationAddress = it.country
                locationAddressView = it.country
            }

            // With an empty country this leaves a trailing ", " (for example "94107, "), which the
            // replacements below do not remove.
            if (it.zip != null && it.zip.trim() != "") {
                locationAddress = it.zip + ", " + locationAddress
                locationAddressView = it.zip + ", " + locationAddressView
                HomeScreenActivity.mapViewFull=false
            }
            if (it.state != null && it.state.trim() != "") {
                locationAddress = it.state + ", " + locationAddress
                locationAddressView = it.state + ", " + locationAddressView
                HomeScreenActivity.mapViewFull=false
            }
            if (it.city != null && it.city.trim() != "") {
                locationAddress = it.city + ", " + locationAddress
                locationAddressView = it.city + ", " + locationAddressView
                HomeScreenActivity.mapViewFull=false
            }
            if (it.street != null && it.street.isNotEmpty()) {
                // Only the first two comma-separated parts are used; for "a,b,c" the part "c" is
                // dropped.
                val streetData = it.street.split(",").toTypedArray()
                if (streetData.size>1  ){
                    if (streetData[1].trim() != "") {

                        locationAddress = streetData[1] + " " + locationAddress
                        locationAddressView = streetData[1] + ", " + locationAddressView
                        HomeScreenActivity.mapViewFull=false
                    }
                }
                // split always returns at least one element, so index 0 exists even when the
                // street has no comma.
                if (streetData[0].trim() != "") {
                    HomeScreenActivity.mapViewFull=false
                    locationAddress = streetData[0] + " " + locationAddress
                    locationAddressView = streetData[0] + ", " + locationAddressView
                }

            }
            // The geocoder copy drops all commas. Because commas were joined as ", ", this leaves
            // double spaces.
            locationAddress = locationAddress.replace(",", " ")
            // These passes tidy only the displayed copy; each runs once, so a run of three or more
            // spaces is only partly collapsed.
            locationAddressView = locationAddressView.replace(" , ", ", ")
            locationAddressView = locationAddressView.replace(",,", ",")
            locationAddressView = locationAddressView.replace("  ", " ")
            Log.d("AylaConnectivityMgr", "setViewData: $locationAddressView")
            HomeScreenActivity.locationUpdateText = locationAddressView
            addressShown=true
            tv_address?.text = locationAddressView

            // The result arrives asynchronously through GeoCoderHandler and is never written to
            // tv_address.
            GeoCodeLocation.getAddressFromLocation(
                locationAddress,
                activity?.applicationContext,
                GeoCoderHandler()
            )
        }
    }

    private fun initViews() {
        txtLocation = rootView?.findViewById(R.id.txtLocation)
        imgLocation = rootView?.findViewById(R.id.imgLocation)
        txtChangePW = rootView?.findViewById(R.id.txtChangePW)
        txtlogout = rootView?.findViewById(R.id.txtlogout)

        tv_address = rootView?.findViewById(R.id.tv_address)
        tv_email = rootView?.findViewById(R.id.tv_email)
        // toString renders a null email as the text "null".
        tv_email?.text = HomeScreenActivity.email.toString()


        txtLocation?.setOnClickListener {
            accountPressedListener?.onMapView()
        }

        // Unlike txtLocation, this icon opens the map only once an address has been set.
        imgLocation?.setOnClickListener {
            if (addressShown) {
                accountPressedListener?.onMapView()
            }else
                Toast.makeText(hostContext,resources.getString(R.string.Something_went_wrong),Toast.LENGTH_SHORT).show()
        }

        txtChangePW?.setOnClickListener {

            accountPressedListener?.onChangePassword()
        }

        txtlogout?.setOnClickListener {
            CommonFunc.alertpopup(
                requireActivity(),
                resources.getString(R.string.text_title_logout),
                resources.getString(R.string.logout)
            )
        }



        // The cached profile avoids a network fetch each time the view is recreated.
        if (HomeScreenActivity.aylaUserObj==null)
            fetchProfile()
        else
            setViewData(HomeScreenActivity.aylaUserObj)

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the one
     * running setViewData.
     */
    private class GeoCoderHandler : Handler() {
        override fun handleMessage(message: Message) {
            val locationAddress: String?
            locationAddress = when (message.what) {
                // Only code 1 carries an address under the "address" key; any other code yields
                // null and leaves locationUpdateMsg unchanged.
                1 -> {
                    val bundle = message.data
                    bundle.getString("address")
                }
                else -> null
            }
            Log.d("AylaConnectivityMgr", "handleMessage: locationAddress : $locationAddress")
            if (locationAddress != null) {
            HomeScreenActivity.locationUpdateMsg = locationAddress


            }
        }
    }
    /**
     * Implemented by the host activity; onAttach obtains it by casting the context.
     */
    interface AccountPressedListener {

        fun onHomepressed()
        fun onMapView()
        fun onChangePassword()
    }
}
