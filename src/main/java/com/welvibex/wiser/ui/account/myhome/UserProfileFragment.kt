/*
 * Shows and edits the signed-in user's address and contact details, and sends changes to the
 * server through UpdateProfileViewModel. onCreateView inflates the layout, and initViews binds the
 * fields and wires the country picker, the change button and the keyboard-hiding touch.
 * userProfile then fills the fields from the AylaUser held by HomeScreenActivity, or from its
 * current-location address map, before attaching one shared TextWatcher. Pressing the change
 * button reads the fields, resolves the country to a cloud value and observes the update result.
 * On success it builds an address line, stores it in HomeScreenActivity's static fields and starts
 * geocoding, whose reply GeoCoderHandler also stores there.
 */
package com.welvibex.wiser.ui.account.myhome

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.aylanetworks.aylasdk.AylaUser
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.account.AccountFragment
import com.welvibex.wiser.ui.account.map.GeoCodeLocation
import com.welvibex.wiser.ui.home.MenuPressedListener
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc

class UserProfileFragment : Fragment() {
    /**
     * Fetched again on each update call in updateProfile; it is lateinit and is only read inside
     * that method after being set.
     */
    internal lateinit var updateProfileViewModel: UpdateProfileViewModel
    /**
     * firstName and lastName are never shown on screen; they are copied from the AylaUser in
     * userProfile and sent back unchanged with each update.
     */
    private var firstName: String? = null
    private var lastName: String? = null
    private var email: String? = null
    private var streetName: String? = null
    private var cityName: String? = null
    private var state: String? = null
    private var zipCode: String? = null
    /**
     * Set from the AylaUser country at load and from the country field text on each press, so it
     * may hold a translated name; it only feeds the displayed address line, while saveCountry is
     * the value sent.
     */
    private var countryName: String? = null
    private var phoneCountryCode: String? = null
    private var company: String? = null
    private var phone: String? = null
    private var selectedCountry: String = ""
    /**
     * Index into the three-name country list (canada, mexico, USA strings) that the picker opens
     * on; it changes only when Set is pressed.
     */
    private var defaultCountry: Int = 0
    /**
     * Shown when the change button is pressed and dismissed by the observer in updateProfile once
     * a result arrives.
     */
    var dialog: ProgressDialogAyla = ProgressDialogAyla()

    var flagTemp = false
    private var rootView: View? = null
    /**
     * One watcher is shared by nine fields, so onTextChanged has to work out which field changed
     * by comparing hashes of the changed text.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Any change to a watched field re-checks the four required address fields, e.g.
            // clearing the city disables the button and dims it to half alpha.
            if (addressFieldsFilled()) {
                btnChangeAddress?.isClickable = true
                btnChangeAddress?.isEnabled = true
                btnChangeAddress?.alpha = 1.0f
            } else {
                btnChangeAddress?.isClickable = false
                btnChangeAddress?.isEnabled = false
                btnChangeAddress?.alpha = 0.5f

            }
            when {
                // s is compared by hash with each field's current text; the first matching branch
                // turns that field's border green when it has text and grey when it is empty. The
                // email field is not watched, so it has no branch.
                s.hashCode() == editCountry?.text.hashCode() -> {
                    if (editCountry!!.length() > 0) {
                        editCountry?.setBackgroundResource(R.drawable.edittext_border_green)
                    } else {
                        editCountry?.setBackgroundResource(R.drawable.edittext_border_grey)
                    }
                }
                s.hashCode() == editZipCode?.text.hashCode() -> {
                    if (editZipCode!!.length() > 0) {
                        editZipCode?.setBackgroundResource(R.drawable.edittext_border_green)
                    } else {
                        editZipCode?.setBackgroundResource(R.drawable.edittext_border_grey)
                    }
                }
                s.hashCode() == editCity?.text.hashCode() -> {
                    if (editCity!!.length() > 0) {
                        editCity?.setBackgroundResource(R.drawable.edittext_border_green)
                    } else {
                        editCity?.setBackgroundResource(R.drawable.edittext_border_grey)
                    }
                }
                s.hashCode() == editStreet2?.text.hashCode() -> {
                    if (editStreet2!!.length() > 0) {
                        editStreet2?.setBackgroundResource(R.drawable.edittext_border_green)
                    } else {
                        editStreet2?.setBackgroundResource(R.drawable.edittext_border_grey)
                    }
                }
                s.hashCode() == editStreet1?.text.hashCode() -> {
                    if (editStreet1!!.length() > 0) {
                        editStreet1?.setBackgroundResource(R.drawable.edittext_border_green)
                    } else {
                        editStreet1?.setBackgroundResource(R.drawable.edittext_border_grey)
                    }
                }
                s.hashCode() == editState?.text.hashCode() -> {
                    if (editState!!.length() > 0) {
                        editState?.setBackgroundResource(R.drawable.edittext_border_green)
                    } else {
                        editState?.setBackgroundResource(R.drawable.edittext_border_grey)
                    }
                }
                s.hashCode() == editPhoneCountryCode?.text.hashCode() -> {
                    if (editPhoneCountryCode!!.length() > 0) {
                        editPhoneCountryCode?.setBackgroundResource(R.drawable.edittext_border_green)
                    } else {
                        editPhoneCountryCode?.setBackgroundResource(R.drawable.edittext_border_grey)
                    }
                }
                s.hashCode() == editPhone?.text.hashCode() -> {
                    if (editPhone!!.length() > 0) {
                        editPhone?.setBackgroundResource(R.drawable.edittext_border_green)
                    } else {
                        editPhone?.setBackgroundResource(R.drawable.edittext_border_grey)
                    }
                }
                s.hashCode() == editCompany?.text.hashCode() -> {
                    if (editCompany!!.length() > 0) {
                        editCompany?.setBackgroundResource(R.drawable.edittext_border_green)
                    } else {
                        editCompany?.setBackgroundResource(R.drawable.edittext_border_grey)
                    }
                }
            }
        }

    }

    /**
     * Menu pressed listener
     */
    var menuPressedListener: MenuPressedListener? = null

    /**
     * Account pressed listener
     */
    var accountPressedListener: AccountFragment.AccountPressedListener? = null

    /**
     * on attach
     */
    override fun onAttach(context: Context) {
        // The host must implement MenuPressedListener, which is called after the address result
        // popup; otherwise attaching throws a RuntimeException carrying the context's text.
        super.onAttach(context)
        if (context is MenuPressedListener) {
            menuPressedListener = context
        } else {
            throw RuntimeException(context.toString())
        }
    }

    /**
     * on create view
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        // rootView must be set before initViews, which looks up every field in it.
        rootView = inflater.inflate(R.layout.layout_screen_myhome, container, false)
        initViews()
        return rootView
    }

    /**
     * @return true when zip code, city, street and state are all filled in
     */
    private fun addressFieldsFilled(): Boolean {
        if (editZipCode!!.length() > 0 && editCity!!.length() > 0 && editStreet1!!.length() > 0 &&
            editState!!.length() > 0
        ) {
            return true
        }
        return false
    }

    /**
     * initViews declared elements
     */
    private fun initViews() {
        // Unlike the check in onAttach, this is a plain cast, so a host that is not an
        // AccountFragment.AccountPressedListener makes it throw ClassCastException.
        accountPressedListener = context as AccountFragment.AccountPressedListener
        editStreet1 = rootView?.findViewById(R.id.editStreet1)
        editStreet2 = rootView?.findViewById(R.id.editStreet2)
        editCity = rootView?.findViewById(R.id.editCity)
        editZipCode = rootView?.findViewById(R.id.editZipCode)
        editCountry = rootView?.findViewById(R.id.editCountry)
        editState = rootView?.findViewById(R.id.editState)
        editPhoneCountryCode = rootView?.findViewById(R.id.editPhoneCountryCode)
        editEmail = rootView?.findViewById(R.id.editEmail)
        editPhone = rootView?.findViewById(R.id.editPhone)
        editCompany = rootView?.findViewById(R.id.editCompany)


        // Each field's visibility comes from a CommonFunc value, so which fields appear is decided
        // outside this screen.
        editStreet1!!.visibility = CommonFunc.EDITSTREET1
        editStreet2!!.visibility = CommonFunc.EDITSTREET2
        editCity!!.visibility = CommonFunc.EDITCITY
        editZipCode!!.visibility = CommonFunc.EDITZIPCODE
        editCountry!!.visibility = CommonFunc.EDITCOUNTRY
        editState!!.visibility = CommonFunc.EDITSTATE
        editPhoneCountryCode!!.visibility = CommonFunc.EDITPHONECOUNTRYCODE
        editEmail!!.visibility = CommonFunc.EDITEMAIL
        editPhone!!.visibility = CommonFunc.EDITPHONE
        editCompany!!.visibility = CommonFunc.EDITCOMPANY
        // A click on the country field opens the picker dialog.
        editCountry?.setOnClickListener {
            showCustomCountryDialog()
        }
        btnChangeAddress = rootView?.findViewById(R.id.btnChangeAddress)
        constraintLayout = rootView?.findViewById(R.id.constraintLayout)
        btnChangeAddress?.setOnClickListener {
            // The progress dialog stays up until the observer in updateProfile receives a result.
            dialog.show(requireContext())
            streetName = editStreet1?.text.toString().trim()
            if (editStreet2?.text.toString().trim() != "") {
                streetName = streetName + ", " + editStreet2?.text.toString().trim()
            }
            cityName = editCity?.text.toString().trim()
            zipCode = editZipCode?.text.toString().trim()

            // This may be a translated name; updateProfile maps it to a cloud value only when no
            // picker choice has been made.
            countryName = editCountry?.text.toString().trim()

            state = editState?.text.toString().trim()
            phoneCountryCode = editPhoneCountryCode?.text.toString().trim()
            email = editPhone?.text.toString().trim()
            company = editCompany?.text.toString().trim()
            phone = editPhone?.text.toString().trim()
            updateProfile()
        }
        // When the fields come from the current location, the button is enabled up front. This
        // check must run before userProfile, which resets the flag to false.
        if (HomeScreenActivity.isCurrentLocation == true) {
            btnChangeAddress?.isClickable = true
            btnChangeAddress?.isEnabled = true
            btnChangeAddress?.alpha = 1.0f
        }
        // Fills the fields and only then attaches the text watcher.
        userProfile()
        /**
         * this constraintLayout using to hide the key board,
         *if touch onto somewhere in layout
         */
        constraintLayout?.setOnTouchListener { v, event ->
            val imm: InputMethodManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard using the focused view's window token, which is null when nothing
            // has focus. Errors are only printed, and the listener returns true, so the touch is
            // consumed.
            try {
                val view: View? = activity?.currentFocus

                var windowToken: IBinder? = null
                if (view != null) {
                    windowToken = view.windowToken
                }
                imm.hideSoftInputFromWindow(windowToken, 0)

            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        }

    }

    /** this method use to set saved country
     *
     */

    var saveCountry: String = ""
    /**
     * Builds a spinner dialog over the three country names. Moving the spinner only updates
     * tempCountry and tempPosition. Set copies them to the field, to defaultCountry and to
     * saveCountry (the CommonFunc.countryCloud entry at the same index), while Cancel discards
     * them. The items order must therefore line up with countryCloud.
     */
    private fun showCustomCountryDialog() {
        val builder: AlertDialog.Builder
        val li: LayoutInflater = LayoutInflater.from(requireContext())
        val promptsView: View = li.inflate(R.layout.layout_screen_country_list_popup, null, false)
        val set: Button = promptsView.findViewById(R.id.btnSet)
        val cancel: Button = promptsView.findViewById(R.id.btnCancel)
        val spinner: Spinner = promptsView.findViewById(R.id.spi_country)
        var tempPosition: Int = defaultCountry
        builder = AlertDialog.Builder(requireContext())
        builder.setView(promptsView)
        val items = arrayOf(
            resources.getString(R.string.canada),
            resources.getString(R.string.mexico),
            resources.getString(R.string.USA)
        )
        // tempCountry and tempPosition start at the last confirmed choice, so pressing Set without
        // moving the spinner keeps that choice.
        var tempCountry = items[defaultCountry]
        val adapter = ArrayAdapter<String>(
            requireContext(),
            android.R.layout.simple_spinner_item, items
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.setSelection(defaultCountry)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?,
                position: Int, id: Long
            ) {
                Log.d("AylaConnectivityMgr", "onValueChange: text : " + CommonFunc.countryCloud[position])
                tempCountry = items[position]
                tempPosition = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val alert: AlertDialog
        alert = builder.create()
        alert.show()
        set.setOnClickListener(View.OnClickListener {
            // Setting the text also runs the text watcher, which colours the field and re-checks
            // the button.
            editCountry?.setText(tempCountry, TextView.BufferType.EDITABLE)
            defaultCountry = tempPosition
            // saveCountry now holds a cloud value, so updateProfile skips its text-matching step.
            saveCountry = CommonFunc.countryCloud[tempPosition]
            alert.dismiss()
        })
        cancel.setOnClickListener { alert.dismiss() }
    }

    /**
     * Update profile data pass to server
     */
    private fun updateProfile() {
        Log.d("AylaConnectivityMgr", "updateProfile: phoneCountryCode : " + phone)
        val items = arrayOf<String?>(
            resources.getString(R.string.canada),
            resources.getString(R.string.mexico),
            resources.getString(R.string.USA)
        )
        // The view model is scoped to this fragment and the observer below to its view, so a
        // result that comes after the user left the screen is not shown.
        updateProfileViewModel = ViewModelProviders.of(this).get(UpdateProfileViewModel::class.java)
        // When no country was picked in the dialog, the field text (a cloud value or its
        // translated name) is mapped to the cloud value, and the field shows the translated name.
        if (saveCountry == "") {
            // No picker choice has been made yet, so the field text is matched against both the
            // cloud value and the translated name at each index. On a match, the field shows the
            // translated name and saveCountry takes the cloud value, e.g. the translated USA name
            // gives countryCloud[2]. With no match, the raw text is sent.
            saveCountry = editCountry?.text.toString()
            val countryCloud = CommonFunc.countryCloud
            for (i in countryCloud.indices) {
                if (countryCloud[i] == saveCountry || items[i] == saveCountry) {
                    editCountry?.setText(items[i])
                    saveCountry = countryCloud[i]
                }
            }
        }
        Log.d("AylaConnectivityMgr", "updateProfile: country : "+saveCountry)
        // Arguments go in this order: street, city, zip, country cloud value, first name, last
        // name, state, phone country code, phone, company.
        updateProfileViewModel.init(
            streetName.toString(),
            cityName.toString(),
            zipCode.toString(),
            saveCountry,
            firstName.toString(),
            lastName.toString(),
            state.toString(),
            phoneCountryCode.toString(),
            phone.toString(),
            company.toString()
        )

        // The observer is tied to the view lifecycle; each result dismisses the progress dialog
        // and leads to a popup.
        updateProfileViewModel.getMyHomeTask()?.observe(viewLifecycleOwner, Observer { result ->

            /**
             * Set dialog dismiss
             */
            dialog.dismiss()
            // Set on every result, success or failure.
            CommonFunc.app_open_status = true
            // Only the exact string "Success" counts as success; any other result shows the
            // failure popup.
            if (result == "Success") {
                HomeScreenActivity.mapViewFull = false
                // Two address strings are built from the end backwards. E.g. street "1 Main St",
                // city "Austin", state "TX", zip "73301", country "USA" give streetAdd "1 Main St
                // Austin TX 73301 USA " and streetAddress "1 Main St, Austin, TX, 73301, USA ".
                val country = "$countryName "
                val countryAddress = "$countryName "
                val zipCodeAdd = "$zipCode $country"
                val zipCodeAddress = "$zipCode, $countryAddress"
                val stateAdd = "$state $zipCodeAdd"
                val stateAddress = "$state, $zipCodeAddress"
                val cityAdd = "$cityName $stateAdd"
                val cityAddress = "$cityName, $stateAddress"
                val streetAdd = "$streetName $cityAdd"
                val streetAddress = "$streetName, $cityAddress"
                // addressFull turns every comma into a space, so "1 Main St, Apt 2" becomes "1
                // Main St  Apt 2"; addressLong only collapses doubled commas into one.
                val addressFull = streetAdd.replace(",", " ")
                val addressLong = streetAddress.replace(",,", ",")

                HomeScreenActivity.locationUpdateText = addressLong // value of location updated in map view full screen
                Log.d("AylaConnectivityMgr", "updateProfile: addressFull : " + addressLong)
                // Geocoding starts from the comma-free form, and the reply is delivered to a new
                // GeoCoderHandler.
                GeoCodeLocation.getAddressFromLocation(
                    addressFull,
                    activity?.applicationContext,
                    GeoCoderHandler()
                )
                // Both outcomes use the OK popup, whose button then notifies menuPressedListener.
                alertpopupchangeaddress(
                    activity,
                    resources.getString(R.string.text_title_acreation),
                    resources.getString(R.string.text_desc_acreation_success)
                )
            } else {
                alertpopupchangeaddress(
                    activity,
                    resources.getString(R.string.text_title_acreation_failed),
                    resources.getString(R.string.Account_AddressUpdate_Failure)
                )
            }

        })
    }

    /**
     * set profile external for external user
     */
    private fun userProfile() {
        // The same three translated names as the picker, indexed in step with
        // CommonFunc.countryCloud.
        val items = arrayOf<String?>(
            resources.getString(R.string.canada),
            resources.getString(R.string.mexico),
            resources.getString(R.string.USA)
        )
                // Reads the user held by HomeScreenActivity; when it is null, an error popup
                // offers a retry that runs this method again.
                val obj: AylaUser? = HomeScreenActivity.aylaUserObj
                if (obj != null) {
                    if (obj.street != null && obj.street.isNotEmpty()) {
                        val address = obj.street.split(",").toTypedArray()
                        editStreet1?.setText(address[0])
                        if (address.size > 1) {
                            editStreet2?.setText(address[1])
                        }
                    }

                    editCity?.setText(obj.city)
                    editZipCode?.setText(obj.zip)
                    editState?.setText(obj.state)
                    countryName=obj.country
                    // The raw cloud country is shown first and is replaced by its translated name
                    // when it equals a countryCloud entry.
                    editCountry?.setText(obj.country)
                    val countryCloud = CommonFunc.countryCloud
                    for (i in countryCloud.indices) {
                        if (countryCloud[i] == obj.country) {
                            editCountry?.setText(items[i])
                        }
                    }

                    val adapter = ArrayAdapter<String>(
                        requireContext(),
                        android.R.layout.simple_spinner_item, items
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                    firstName = obj.firstname
                    lastName = obj.lastname

                    editPhoneCountryCode?.setText(obj.phoneCountryCode)
                    editEmail?.setText(obj.email)
                    editPhone?.setText(obj.phone)
                    editCompany?.setText(obj.company)
                    // When the home screen supplied a current location, its address map overrides
                    // the stored address fields, keyed by add_1, add_2, city, state, pin_code and
                    // country.
                    if (HomeScreenActivity.isCurrentLocation == true) {

                        Log.d(
                            "AylaConnectivityMgr",
                            "initViews: addressArray : " + HomeScreenActivity.addressArray
                        )
                        editStreet1?.setText(HomeScreenActivity.addressArray?.get("add_1"))
                        editStreet2?.setText(HomeScreenActivity.addressArray?.get("add_2"))
                        editCity?.setText(HomeScreenActivity.addressArray?.get("city"))
                        editState?.setText(HomeScreenActivity.addressArray?.get("state"))
                        editZipCode?.setText(HomeScreenActivity.addressArray?.get("pin_code"))
                        editCountry?.setText(HomeScreenActivity.addressArray?.get("country"))

                    }
                    // The watchers are attached only after all text is set, so the loaded values
                    // cause no button or border updates.
                    editCountry?.addTextChangedListener(textWatcher)
                    editZipCode?.addTextChangedListener(textWatcher)
                    editCity?.addTextChangedListener(textWatcher)
                    editStreet2?.addTextChangedListener(textWatcher)
                    editStreet1?.addTextChangedListener(textWatcher)
                    editState?.addTextChangedListener(textWatcher)
                    editPhoneCountryCode?.addTextChangedListener(textWatcher)
                    editPhone?.addTextChangedListener(textWatcher)
                    editCompany?.addTextChangedListener(textWatcher)

                } else {

                    /**
                     * Alert method called with parameters
                     */
                    alertpopupfetchprofileerror(
                        activity, resources.getString(R.string.text_title_fetchaddresserror),
                        resources.getString(R.string.text_desc_fetchaddresserror)
                    )
                }
        // Cleared on every call, so the current-location address is applied once; a retry loads
        // the stored address unless the flag is set again.
        HomeScreenActivity.isCurrentLocation = false
    }

    /**
     * Custom pop up
     * Shows an error when the profile address can't be fetched,
     * with a retry and a cancel button
     */
    fun alertpopupfetchprofileerror(context: Context?, title: String, desc: String) {
        // Builds a popup from the common layout, with the title and description placed in fixed
        // text views and the OK text replaced by Retry.
        val li: LayoutInflater = LayoutInflater.from(context)
        val promptsView: View = li.inflate(R.layout.layout_screen_common_popup, null,false)

        val txtOK = promptsView.findViewById<TextView>(R.id.txtOK)
        val txtCancel = promptsView.findViewById<TextView>(R.id.txtCancel)
        val txtdesc = promptsView.findViewById<TextView>(R.id.textView23)
        val txttitle = promptsView.findViewById<TextView>(R.id.textView21)
        txtOK.text = getString(R.string.Alert_Retry)
        txtdesc?.text = desc
        txttitle?.text = title
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setView(promptsView)

        val alertDialog = alertDialogBuilder.create()
        // Not cancelable, so the popup closes only through Retry or Cancel.
        alertDialog.setCancelable(false)
        // show alert dialog
        alertDialog.show()
        // Retry calls userProfile again, which re-reads HomeScreenActivity.aylaUserObj; Cancel
        // only closes the popup.
        txtOK.setOnClickListener {
            alertDialog.dismiss()
            /**
             * Method called to set user profile in my home screen
             */
            userProfile()
        }
        txtCancel.setOnClickListener {
            alertDialog.dismiss() }
    }

    /**
     * Custom pop up
     * Shows the result of the address change
     * with a single OK button
     */
    fun alertpopupchangeaddress(context: Context?, title: String, desc: String) {
        val li: LayoutInflater = LayoutInflater.from(context)
        val promptsView: View = li.inflate(R.layout.layout_screen_common_ok_popup, null,false)
        val txtOK = promptsView.findViewById<TextView>(R.id.txtOK)
        val txtdesc = promptsView.findViewById<TextView>(R.id.textView23)
        val txttitle = promptsView.findViewById<TextView>(R.id.textView21)
        txtOK.text = getString(R.string.ok)
        txtdesc?.text = desc
        txttitle?.text = title
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setView(promptsView)

        val alertDialog = alertDialogBuilder.create()
        // Not cancelable, so the popup can only be left through OK, which closes it and then calls
        // onCallbackpressed on the menu listener.
        alertDialog.setCancelable(false)
        // show alert dialog
        alertDialog.show()
        txtOK.setOnClickListener {
            alertDialog.dismiss()
            menuPressedListener?.onCallbackpressed()
        }
    }

    /**
     * View references bound in initViews; they stay null until onCreateView runs, and the !! uses
     * elsewhere depend on that order.
     */
    private var editStreet1: EditText? = null
    private var editStreet2: EditText? = null
    private var editCity: EditText? = null
    private var editZipCode: EditText? = null
    private var editCountry: EditText? = null
    private var editState: EditText? = null
    private var editPhoneCountryCode: EditText? = null
    private var editEmail: EditText? = null
    private var editPhone: EditText? = null
    private var editCompany: EditText? = null
    private var constraintLayout: ConstraintLayout? = null
    private var btnChangeAddress: Button? = null

    /**
     * Receives the geocoded address and hands it to the home screen
     */
    private class GeoCoderHandler : Handler() {
        /**
         * A message with what equal to 1 carries the geocoded text under the "address" key in its
         * data; any other code gives null. Only a non-null address is stored in
         * HomeScreenActivity.locationUpdateMsg.
         */
        override fun handleMessage(message: Message) {
            val result: String?

            result = when (message.what) {
                1 -> {
                    val bundle = message.data
                    bundle.getString("address")
                }
                else -> {
                    null
                }
            }
            Log.d("AylaConnectivityMgr", "handleMessage: locationAddress : " + result)
            if (result != null) {
                HomeScreenActivity.locationUpdateMsg = result
            }
        }
    }
}
