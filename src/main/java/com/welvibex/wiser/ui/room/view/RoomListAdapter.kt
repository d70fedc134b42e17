/*
 * Drives a RecyclerView of rooms grouped under collapsible section headers. Each row shows a
 * device's name, an on/off switch, an icon and, for recent entries, an "On since" or "Off since"
 * time. setUserListAndType supplies the rooms and the section names. getItemCount then rebuilds a
 * position-to-ViewType map that getItemViewType, onBindViewHolder, isExpanded and onHeaderClick
 * all read, so it must run for the current data before any of them. Expansion state is kept per
 * section index in headerExpandTracker, row binding fetches an icon datum through the Ayla SDK
 * when online, and tapping a row's switch writes the opposite value to the device's switch
 * property.
 */
package com.welvibex.wiser.ui.room.view

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.format.DateFormat
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaCache
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaProperty
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.room.model.Room
import com.welvibex.wiser.ui.room.model.ViewType
import com.welvibex.wiser.util.CommonFunc

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.xml.sax.XMLReader

private const val TAG = "RoomListAdapter"

/**
 * The hosting activity must implement DevicelisterCallback, because onCreateViewHolder casts it.
 * Header holders call back into onHeaderClick and isExpanded through HeaderViewHolderCallback.
 */
class RoomListAdapter(private var activity: Activity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionHeaderViewHolder.HeaderViewHolderCallback {

    /**
     * Starts true and is cleared the first time a room row is bound. While it is true,
     * setUserListAndType replaces headerExpandTracker, which shows every section collapsed.
     */
    var flag: Boolean = true

    /**
     * Rooms in display order, indexed by a row's dataIndex. This mapping holds only if each
     * section's rooms are contiguous and the sections follow userTypeList's order.
     */
    private var usersList: List<Room>? = null
    /**
     * Section names. A header's dataIndex is its index here, and each name is matched against
     * Room.type to count that section's rows.
     */
    private var userTypeList: List<String>? = null
    /**
     * Maps adapter position to ViewType and is rebuilt on every getItemCount call. Headers hold
     * their section index and rows hold their usersList index.
     */
    private var viewTypes: SparseArray<ViewType>? = null
    /**
     * Maps a section index to 1 when the section is expanded. A missing key reads as 0, so a fresh
     * tracker shows every section collapsed.
     */
    private var headerExpandTracker: SparseIntArray? = null
    private var device: AylaDevice? = null
    /**
     * Holds the switch property last written by updatepropertyofdevice.
     */
    private var aylaProperty: AylaProperty<*>? = null

    interface DevicelisterCallback {
        fun deviceChangeLister()
    }

    var devicelisterCallback: DevicelisterCallback? = null
    /**
     * Icon names from the DeviceIcon datum, keyed by adapter position rather than by device, and
     * filled by the fetch in bindUserViewHolder.
     */
    private var iconList: HashMap<Int, String> = HashMap()
    /**
     * The tab that was shown when the expansion tracker was last reset. Passing a different tab to
     * setUserListAndType resets the tracker.
     */
    var tabPos: Int? = null

    /**
     * Applies the named icon and tints it green when on and black otherwise. The string "null" is
     * skipped; iconList[position].toString() yields it for a position with no fetched icon, so the
     * current image stays.
     */
    fun iconUpdate(img: ImageView, iconName: String, isOn: Boolean) {

        if (iconName != "null") {
            CommonFunc.updateDeviceIcon(iconName, img)

            if (isOn) {

                img.setColorFilter(ContextCompat.getColor(activity!!, R.color.lifegreen), PorterDuff.Mode.SRC_IN)
            } else {
                img.setColorFilter(ContextCompat.getColor(activity!!, R.color.black), PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Html tag handler that records the output length when a size tag opens and, when it closes,
     * applies an AbsoluteSizeSpan over the text between. Tag names are compared lower-cased, so
     * SIZE also matches.
     */
    class SizeLabel(private val size: Int) : Html.TagHandler {
        private var startIndex = 0
        private var stopIndex = 0

        override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
            if (tag.lowercase(Locale.getDefault()) == "size") {
                if (opening) {
                    startIndex = output.length
                } else {
                    stopIndex = output.length
                    output.setSpan(AbsoluteSizeSpan(40), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

    }

    companion object {

        private const val USER_TYPE = 1
        private const val HEADER_TYPE = 2

        /**
         * Set by a touch on any row's switch. As a companion field it is shared by every adapter
         * instance, and nothing here clears it.
         */
        var flagTouch = false
    }

    init {
        Log.d("RoomListAdapter", "init: ")
        iconList = HashMap()
        tabPos = 0
    }

    // need to return Recyclerview.Viewholder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.d("RoomListAdapter", "onCreateViewHolder: flag : $flag")
        val viewHolder: RecyclerView.ViewHolder
        // Fails at runtime unless the activity implements DevicelisterCallback.
        devicelisterCallback = activity as DevicelisterCallback
        when (viewType) {
            USER_TYPE -> {
                val userView = LayoutInflater.from(parent.context).inflate(R.layout.layout_room_list_item, parent, false)
                viewHolder = RoomViewHolder(userView, activity)
            }
            HEADER_TYPE -> {
                val headerView = LayoutInflater.from(parent.context).inflate(R.layout.layout_user_list_section_header, parent, false)
                viewHolder = SectionHeaderViewHolder(headerView, this)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_room_list_item, parent, false)
                viewHolder = RoomViewHolder(view, activity)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // API method that returns an Int describing the type of View to be generated
        val viewTypeOfItem = getItemViewType(position)
        // This is the same map entry getItemViewType just read. Its dataIndex is a section index
        // for headers and a usersList index for rows.
        val viewType: ViewType = viewTypes!!.get(position)
        if (viewTypeOfItem == USER_TYPE) {
            Log.d("RoomListAdapter", "Callbacks USER_TYPE onBindViewHolder")
            // From here on, setUserListAndType keeps the expansion state unless the tab changes.
            flag = false
            bindUserViewHolder(holder, viewType, position)
        } else {
            Log.d("RoomListAdapter", "onBindViewHolder: position :$position" + "  viewType type : " + viewType.type + "  viewType.dataIndex : " + viewType.dataIndex)
            bindHeaderViewHolder(holder, position, viewType)
        }
    }

    private fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: ViewType) {
        val dataIndex = viewType.dataIndex
        val headerViewHolder = holder as SectionHeaderViewHolder
        Log.d("RoomListAdapter", "bindHeaderViewHolder: dataIndex :$dataIndex" + "  position :" + position)
        // The title is the section name, trimmed and with underscores turned into spaces before
        // localization, so living_room becomes living room.
        headerViewHolder.sectionTitle.text = CommonFunc.deviceNameLocalize(activity!!, userTypeList!![dataIndex]?.trim()?.replace("_", " ").toString())
        Log.e("bindUserViewHolder ", "is header " + userTypeList!![dataIndex])
        // The arrow follows the tracker: up when the section is expanded, down when it is
        // collapsed.
        if (isExpanded(position)) {
            headerViewHolder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, headerViewHolder.arrowUp, null)
        } else {
            headerViewHolder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, headerViewHolder.arrowDown, null)
        }
    }

    private fun bindUserViewHolder(holder: RecyclerView.ViewHolder, viewType: ViewType, position: Int) {
        var startTime: Long? = null
        Log.d("RoomListAdapter", "bindUserViewHolder: position :$position")
        val dataIndex = viewType.dataIndex
        try {
            val current = System.currentTimeMillis()
            // Hours elapsed since createdAt, read as epoch milliseconds; for example, a room
            // created 3 h 40 min ago gives 3. A missing or non-numeric value throws and leaves
            // startTime null, which takes the branch without a time label.
            val milli = current - usersList!![dataIndex]?.createdAt!!.toLong()
            startTime = TimeUnit.MILLISECONDS.toHours(milli)
        } catch (e: Exception) {
            Log.e("startTime ", "Exception $e")
        }
        // Treated as on only when the device is online and its property value is 1; every other
        // combination counts as off.
        var onOffStatus = false
        if ((usersList!![dataIndex]?.isOnline == "true")) {
            if (usersList!![dataIndex]?.propval == "1") {
                onOffStatus = true
            }
        }
        // A room created 24 hours ago still shows its "since" label with the clock time; at 25
        // hours the label is hidden.
        if (startTime != null && startTime < 25) {
            val time = convertLongToTime(usersList!![dataIndex]?.createdAt!!.toLong())
            val timeTxt: String = if ((usersList!![dataIndex]?.propval.toString() == "1")) "On since $time" else "Off since $time"
            Log.e("RoomLisAdapter ", "is " + usersList!![dataIndex]?.date)
            val userViewHolder = holder as RoomViewHolder
            userViewHolder.device = usersList!![dataIndex]?.aylaDevice

            Log.d("RoomListAdapter", " device : " + usersList!![dataIndex]?.aylaDevice)
            userViewHolder.username.text = usersList!![dataIndex]?.name
            userViewHolder.tv_time.visibility = View.VISIBLE
            userViewHolder.tv_time.text = timeTxt
        } else {
            try {
                val userViewHolder = holder as RoomViewHolder
                userViewHolder.device = usersList!![dataIndex]?.aylaDevice
                holder.username.text = usersList!![dataIndex]?.name
                holder.tv_time.visibility = View.GONE
            } catch (e: Exception) {
            }
        }
        (holder as RoomViewHolder).let { iconUpdate(it.imageview_profile, iconList[position].toString(), onOffStatus) }
        // The icon cached for this position was applied just above. When online, the DeviceIcon
        // datum is fetched again; on success it overwrites the position cache, the image, the Ayla
        // cache entry keyed by DSN and the holder's icon name, and hides the spinner.
        try {
            // A null activity makes this throw, and the outer catch then only logs.
            if (activity?.let { CommonFunc.internetIsConnected(it) }!!) {
                usersList!![dataIndex]?.aylaDevice?.fetchAylaDatum(
                        "DeviceIcon",
                        Response.Listener { datum ->
                            iconList[position] = datum.getValue()
                            iconUpdate(holder.imageview_profile, datum.getValue(), onOffStatus)
                            AylaCache(AylaNetworks.sharedInstance().getSessionManager("WiserSession")).save(usersList!![dataIndex]?.aylaDevice?.dsn, datum.getValue())
                            Log.e("RoomListAdapter", "dataIndex " + datum.getValue())
                            holder.imgLoading.visibility = View.GONE
                            holder.deviceIconName = datum.getValue()
                        }
                ) { error ->
                    holder.imgLoading.visibility = View.GONE
                    // When the fetch fails, the icon falls back to the model's default: "on" only
                    // for an online device whose propval is 1.
                    try {
                        if ((usersList!![dataIndex]?.isOnline == "true")) {
                            if (usersList!![dataIndex]?.propval == "1") {
                                CommonFunc.updateDeviceIconDefault(usersList!![dataIndex]?.oemmodel, holder.imageview_profile, "on")
                            } else {
                                CommonFunc.updateDeviceIconDefault(usersList!![dataIndex]?.oemmodel, holder.imageview_profile, "off")
                            }
                        } else {
                            CommonFunc.updateDeviceIconDefault(usersList!![dataIndex]?.oemmodel, holder.imageview_profile, "off")
                        }
                    } catch (e: Exception) {
                    }
                    Log.d("RoomListAdapter", "bindUserViewHolder: error res error:$error")
                }
            } else {
                // Without internet, no fetch is tried and the same default-icon rule applies
                // directly.
                try {
                    if ((usersList!![dataIndex]?.isOnline == "true")) {
                        if (usersList!![dataIndex]?.propval == "1") {
                            CommonFunc.updateDeviceIconDefault(usersList!![dataIndex]?.oemmodel, holder.imageview_profile, "on")
                            Log.d("RoomListAdapter", "bindUserViewHolder: on")
                        } else {
                            CommonFunc.updateDeviceIconDefault(usersList!![dataIndex]?.oemmodel, holder.imageview_profile, "off")
                            Log.d("RoomListAdapter", "bindUserViewHolder: off")
                        }
                    } else {
                        CommonFunc.updateDeviceIconDefault(usersList!![dataIndex]?.oemmodel, holder.imageview_profile, "off")
                        Log.d("RoomListAdapter", "bindUserViewHolder: off")
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
            Log.d("RoomListAdapter", "bindUserViewHolder: usersList error:" + usersList!![dataIndex]?.oemmodel)
        }

        try {
            // The propval check below replaces this image, so that check decides what the switch
            // finally shows.
            if ((usersList!![dataIndex]?.isOnline == "true")) {
                holder.imgSwitch.setImageResource(R.drawable.turn_on)
            } else {
                holder.imgSwitch.setImageResource(R.drawable.turn_off)
            }
        } catch (e: Exception) {
        }

        try {
            val status = usersList!![dataIndex]?.aylaDevice?.connectionStatus.toString()
            // Greyed out when offline, or when reachable neither over LAN nor over the internet
            if (status == "Offline" || (usersList!![dataIndex]?.aylaDevice?.isLanModeActive == false && !CommonFunc.internetIsConnected(activity!!))) {
                Log.e("connectionStatus ", "is if " + usersList!![dataIndex]?.aylaDevice?.connectionStatus!! + ": " + usersList!![dataIndex]?.aylaDevice?.isLanModeActive)
                // Unreachable rows get a grey card with the switch hidden; the spinner's
                // visibility is left unchanged.
                holder.cardView_Parent.setCardBackgroundColor(Color.LTGRAY)
                holder.imgSwitch.visibility = View.INVISIBLE
            } else {
                Log.e("connectionStatus ", "is else " + usersList!![dataIndex]?.aylaDevice?.connectionStatus!! + ": " + usersList!![dataIndex]?.aylaDevice?.isLanModeActive)
                // Reachable rows get a white card, a visible switch and no spinner, which also
                // clears a spinner left over from an earlier binding of this holder.
                holder.cardView_Parent.setCardBackgroundColor(Color.WHITE)
                holder.imgSwitch.visibility = View.VISIBLE
                holder.imgLoading.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
        try {
            // Final switch image: turn_on exactly when propval is 1, whatever the online state.
            if ((usersList!![dataIndex]?.propval.toString() == "1")) {
                holder.imgSwitch.setImageResource(R.drawable.turn_on)
            } else {
                holder.imgSwitch.setImageResource(R.drawable.turn_off)
            }
        } catch (e: Exception) {
        }
        // Remembers that the switch was touched; the click still goes through
        holder.imgSwitch.setOnTouchListener { _, _ ->
            Log.d("RoomListAdapter", "onTouch: click")
            flagTouch = true
            false
        }
        // The spinner stays visible until a callback in updatepropertyofdevice hides it. dataIndex
        // is the value captured at bind time.
        holder.imgSwitch.setOnClickListener {
            Log.d("RoomListAdapter", "bindUserViewHolder: click")
            holder.imgLoading.visibility = View.VISIBLE
            updatepropertyofdevice(holder, dataIndex)
        }

    }

    private fun addlistner() {
        device as AylaDevice
    }

    /**
     * The input is in seconds and is scaled to milliseconds. The 12-hour form is used only when
     * format equals the H_12 string, and it is upper-cased, so 21:05 gives 09:05 PM. Otherwise the
     * 24-hour pattern keeps a trailing space.
     */
    private fun getTime(time: Long, format: String): String {
        val cal: Calendar = Calendar.getInstance(Locale.ENGLISH)
        cal.setTimeInMillis(time * 1000)

        return if (format == activity?.getString(R.string.H_12)) {

            ("${DateFormat.format("hh:mm a", cal).toString()}").uppercase(Locale.getDefault())
        } else {

            DateFormat.format("HH:mm ", cal).toString()
        }
    }

    /**
     * Rebuilds viewTypes as a side effect. Each section adds a header, and an expanded section
     * also adds one row per room of its type, so the count is the number of sections plus the
     * rooms in expanded sections.
     */
    override fun getItemCount(): Int {
        //= user size + header size
        var count: Int = 0
        // Before setUserListAndType has supplied both lists, the count is 0.
        if (userTypeList != null && usersList != null) {
            viewTypes!!.clear()
            val numberOfSections: Int = userTypeList!!.size
            var numberOfHiddenIndex = 0
            for (i in 0 until numberOfSections) {
                viewTypes!!.put(count++, ViewType(i, HEADER_TYPE))
                val numberOfRows = getChildCount(userTypeList!![i])
                if (headerExpandTracker!!.get(i) != 0) {
                    for (j in 0 until numberOfRows) {
                        // A row's usersList index is its position minus the headers placed so far
                        // plus the rooms skipped in collapsed sections. With sections A (2 rooms)
                        // and B (3) both expanded, B's first row at position 4 maps to 4 - 2 + 0 =
                        // 2. With A collapsed, B's header sits at position 1 and its first row at
                        // 2 maps to 2 - 2 + 2 = 2.
                        viewTypes!!.put(count, ViewType((count++) - (i + 1) + numberOfHiddenIndex, USER_TYPE))
                    }
                } else {
                    // The rooms of a collapsed section are counted here so that later rows still
                    // land on the right usersList index.
                    numberOfHiddenIndex += numberOfRows
                }
            }
        }
        return count
    }

    /**
     * Any type other than HEADER_TYPE is reported as USER_TYPE. A position with no entry in
     * viewTypes throws here.
     */
    override fun getItemViewType(position: Int): Int {
        val viewType = viewTypes!!.get(position).type
        return if (viewType == HEADER_TYPE) HEADER_TYPE else USER_TYPE
    }

    /**
     * Counts the rooms whose type string equals the section name, scanning the whole list on each
     * call.
     */
    private fun getChildCount(type: String): Int {
        var size = 0
        //findout from device list count of devices in current room
        for (i in 0 until usersList?.size!!) {
            if (type == usersList?.get(i)?.type.toString()) {
                size += 1
            }
        }
        Log.e("UserListAndType ", "type $type" + " size: " + size)

        return if (type == type) {
            size
        } else {
            0
        }
    }

    /**
     * If either list is null the call only logs. The viewTypes capacity is rooms plus sections,
     * the most positions getItemCount can fill.
     */
    fun setUserListAndType(usersList: List<Room>?, userTypeList: List<String>?, tabPosition: Int?) {
        if (usersList != null && userTypeList != null) {
            this.usersList = usersList
            this.userTypeList = userTypeList
            viewTypes = SparseArray((this.usersList!!.size + this.userTypeList!!.size))
            Log.d("RoomListAdapter", "setUserListAndType: flag : $flag" + " tabPosition : $tabPosition" + "  usersList : " + usersList + "  ~~ userTypeList : " + userTypeList)
            // Expansion state is reset only before the first row is bound or on a tab change, so a
            // refresh on the same tab keeps open sections open, keyed by section index.
            if (flag || tabPos != tabPosition) {
                Log.d("RoomListAdapter", "setUserListAndType: flag : $flag")
                tabPos = tabPosition
                headerExpandTracker = SparseIntArray(this.userTypeList!!.size)
            }
            this.notifyDataSetChanged()
        } else {
            Log.e("RoomListAdapter", "setUserListAndType is null")
        }
    }

    // implementation of the Header Callback methods
    override fun onHeaderClick(position: Int) {
        // The position is a header's, so dataIndex is a section index. The tracker changes before
        // the notify so that the count rebuilt by getItemCount matches the rows inserted or
        // removed right after the header.
        val dataIndex: Int = viewTypes!!.get(position).dataIndex
        val numberOfDatas: Int = getChildCount(userTypeList!![dataIndex])
        if (headerExpandTracker!!.get(dataIndex) == 0) {
            headerExpandTracker!!.put(dataIndex, 1)
            notifyItemRangeInserted(position + 1, numberOfDatas)
        } else {
            headerExpandTracker!!.put(dataIndex, 0)
            notifyItemRangeRemoved(position + 1, numberOfDatas)
        }
    }

    /**
     * A section counts as expanded only when its tracker value is exactly 1.
     */
    override fun isExpanded(position: Int): Boolean {
        val dataIndex: Int = viewTypes!!.get(position).dataIndex
        return (headerExpandTracker!!.get(dataIndex) == 1)
    }

    /**
     * Formats epoch milliseconds in the default time zone. The 12-hour pattern is used when the
     * stored time_format preference equals the H_12 string, so 21:05 gives 09:05 PM; otherwise the
     * result is 21:05 with a trailing space.
     */
    fun convertLongToTime(time: Long): String {
        val date = Date(time)
        val format = if ((CommonFunc.getstringvaluefromkey(activity, "time_format") == activity?.getString(R.string.H_12)))
            SimpleDateFormat("hh:mm aa")
        else
            SimpleDateFormat("HH:mm ")
        return format.format(date)
    }

    /**
     * Hour and minute are joined without zero padding, so 09:05 comes out as 9:5.
     */
    fun getTime(millis: Long): String {
        //Creating a calendar object
        val calendar = Calendar.getInstance()
        //Setting the time (sets the time of the calendar) argument should be in milliseconds
        calendar.timeInMillis = millis
        //Creating a date object
        val date = calendar.time

        //Formatting as hours:minutes
        return "${date.hours}:${date.minutes}"
    }

    /**
     * Reads the switch's current state, shows it, then writes the opposite value as a new
     * datapoint. A current value of 1 sends 0, and 0 or an unreadable value sends 1.
     */
    fun updatepropertyofdevice(holder: RecyclerView.ViewHolder, dataIndex: Int) {
        var propValue = 0
        // Offline, the current state comes from this row's device property, not from the list
        // data. An unreadable value falls back to 0.
        if (!CommonFunc.internetIsConnected(activity!!)) {
            if (usersList!![dataIndex]?.aylaDevice != null)
                try {
                    propValue = usersList!![dataIndex]?.aylaDevice?.getProperty(DeviceControlActivity.PROP_SWITCH)?.value as Int
                } catch (exc: Exception) {
                }
        } else {
            // Online, the state comes from the list data: 1 only for an online device whose
            // propval is 1.
            if ((usersList!![dataIndex]?.isOnline == "true")) {
                if (usersList!![dataIndex]?.propval == "1") {
                    propValue = 1
                }
            }
        }
        Log.d("RoomListAdapter", "updatepropertyofdevice: ~~$propValue" + "   " + usersList!![dataIndex]?.isOnline + "  " + usersList!![dataIndex]?.propval)

        // Until the write completes, the switch shows the state from before the toggle.
        if (propValue == 1) {
            (holder as RoomViewHolder).imgSwitch.setImageResource(R.drawable.turn_on)
        } else {
            (holder as RoomViewHolder).imgSwitch.setImageResource(R.drawable.turn_off)
        }
        val property = usersList!![dataIndex]?.aylaDevice?.getProperty(DeviceControlActivity.PROP_SWITCH)
        aylaProperty = property
        // On success the switch is redrawn from the property's value after the write, and when
        // offline the default icon is redrawn too. On failure only the spinner is hidden, so the
        // image from before the toggle stays.
        property?.createDatapoint(if (propValue == 0) 1 else 0, null, { _ ->
            Log.d("RoomListAdapter", "updatepropertyofdevice: ${property?.value}")
            holder.imgLoading.visibility = View.GONE
            if (property?.value == 1) {
                holder.imgSwitch.setImageResource(R.drawable.turn_on)
            } else {
                holder.imgSwitch.setImageResource(R.drawable.turn_off)
            }
            if (!CommonFunc.internetIsConnected(activity!!)) {
                if (property?.value == 1) {
                    CommonFunc.updateDeviceIconDefault(usersList!![dataIndex]?.oemmodel, holder.imageview_profile, "on")
                } else {
                    CommonFunc.updateDeviceIconDefault(usersList!![dataIndex]?.oemmodel, holder.imageview_profile, "off")
                }
            }
        }, { _ ->
            holder.imgLoading.visibility = View.GONE
            Log.e("RoomListAdapter", "updatepropertyofdevice: error")
        })
    }
}
