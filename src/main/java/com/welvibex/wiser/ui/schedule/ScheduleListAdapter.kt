/*
 * Shows schedules in a RecyclerView, grouped under section headers that open and close, with one
 * header for each entry of a list of type strings. setUserListAndType supplies the schedules and
 * headers and starts every header collapsed. getItemCount then rebuilds a map from each position
 * to a ViewType, and onBindViewHolder, getItemViewType, isExpanded and onHeaderClick all read that
 * map. A header tap flips its expand flag and notifies the inserted or removed child rows, so the
 * map is rebuilt on the next count. The class also holds an HTML size-tag handler and a time
 * formatter.
 */
package com.welvibex.wiser.ui.schedule

import android.app.Activity
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aylanetworks.aylasdk.AylaDevice
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.room.model.ViewType
import com.welvibex.wiser.ui.room.view.SectionHeaderViewHolder
import org.xml.sax.XMLReader
import java.util.Calendar

private const val TAG = "ScheduleListAdapter"

class ScheduleListAdapter(private val activity: Activity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        SectionHeaderViewHolder.HeaderViewHolderCallback {

    /**
     * Schedules in the order their data indexes count them; each header's children must sit
     * together and in header order for the index arithmetic in getItemCount to pick the right
     * rows.
     */
    private var usersList: List<Schedule>? = null
    /**
     * Header labels; a schedule falls under a header when its deviceName1 text equals the label.
     */
    private var userTypeList: List<String>? = null
    /**
     * Maps each adapter position to a ViewType whose dataIndex points into userTypeList for
     * headers and into usersList for schedule rows.
     */
    private var viewTypes: SparseArray<ViewType>? = null
    /**
     * Keyed by header index; 1 means expanded, and unset keys read as 0, so headers start
     * collapsed.
     */
    private var headerExpandTracker: SparseIntArray? = null
    private var device: AylaDevice? = null

    private fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: ViewType) {
        // For a header, dataIndex is its index in userTypeList; the title is trimmed and
        // underscores become spaces, so " WEEK_DAYS" shows as "WEEK DAYS".
        val dataIndex = viewType.dataIndex
        (holder as SectionHeaderViewHolder).sectionTitle.text = userTypeList!![dataIndex]?.trim()?.replace("_", " ")
        Log.e(TAG," bindUserViewHolder is Schedule Header "+userTypeList!![dataIndex])

        //Handle Indicator State
        if (isExpanded(position)) {
            // An up arrow on the right marks an expanded header, and a down arrow marks a
            // collapsed one.
            holder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, holder.arrowUp, null)
        } else
            holder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, holder.arrowDown, null)

    }



    private fun bindUserViewHolder(holder: RecyclerView.ViewHolder, viewType: ViewType) {
        // Here dataIndex indexes usersList; besides the shown name, the holder keeps the
        // schedule's device and schedule object for its own use.
        val dataIndex = viewType.dataIndex
        (holder as ScheduleViewHolder).txtSchedulename.text = usersList!![dataIndex]?.deviceName

        holder.device = usersList!![dataIndex]?.aylaDevice
        holder.aylaSchedule = usersList!![dataIndex]?.aylaSchedule

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        val holder: RecyclerView.ViewHolder
        // Any view type other than HEADER_TYPE falls back to a schedule row.
        when (viewType) {
            USER_TYPE -> {
                Log.e("ScheduleListAdapter ","onCreateViewHolder USER_TYPE")

                view = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_schedule_item, parent, false)
                holder = ScheduleViewHolder(view,activity)
            }
            HEADER_TYPE -> {
                Log.e("ScheduleListAdapter ","onCreateViewHolder HEADER_TYPE")
                view = LayoutInflater.from(parent.context).inflate(R.layout.layout_schedule_list_section_header, parent, false)
                // The adapter passes itself as the callback, so header taps reach onHeaderClick
                // and isExpanded.
                holder = SectionHeaderViewHolder(view, this)
            }
            else -> {
                Log.e("ScheduleListAdapter ","LayoutInflater ")

                view = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_schedule_item, parent, false)
                holder = ScheduleViewHolder(view,activity)
            }
        }
        return holder
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.e(TAG," ScheduleListAdapter onBindViewHolder "+viewTypes!!.get(position).toString())

        // Relies on the viewTypes entry that the latest getItemCount built for this position.
        val itemViewType = getItemViewType(position)
        val type = viewTypes!![position]
        if (itemViewType == USER_TYPE) {
            Log.e("ScheduleListAdapter ","USER_TYPE")

            bindUserViewHolder(holder, type)
        } else {
            Log.e("ScheduleListAdapter ","HEADER_TYPE")

            bindHeaderViewHolder(holder, position, type)
        }
    }

    override fun getItemCount(): Int {
        // Rebuilds viewTypes from scratch on each call, so the map follows the current expand
        // flags; with no data the count is 0 and the map is left untouched.
        var size = 0
        if (userTypeList != null && usersList != null) {
            viewTypes!!.clear()
            var position = 0
            var headerCount = 0
            for (i in userTypeList!!.indices) {
                viewTypes!!.put(position++, ViewType(i, HEADER_TYPE))

                val childCount = getChildCount(userTypeList!![i])

                // Example: headers A (2 schedules, expanded), B (3, collapsed) and C (1, expanded)
                // put A at 0 and its rows at 1 and 2 with data indexes 0 and 1, B at 3 and C at 4.
                // C's row at 5 gets index 5-3+3 = 5, which skips B's three schedules.
                if (headerExpandTracker!![i] != 0) {
                    for (j in 0 until childCount) {
                        // Data index: all children of earlier headers (expanded and collapsed) plus this child's offset
                        viewTypes!!.put(position, ViewType(position - (i + 1) + headerCount, USER_TYPE))
                        position++
                    }
                } else
                    headerCount+= childCount
            }
            size = position
        }

        return size
    }

    override fun getItemViewType(position: Int): Int {
        // Every entry not marked HEADER_TYPE is treated as a schedule row.
        return if (viewTypes!![position].type == HEADER_TYPE) HEADER_TYPE else USER_TYPE
    }

    private fun getChildCount(type: String): Int {
        // Counts schedules whose deviceName1, as text, matches the header label exactly; it scans
        // the whole list each time, and getItemCount calls it once per header.
        var size = 0
        Log.e("getChildCount ", "type " + usersList?.size)
        for (i in 0 until usersList?.size!!) {
            if (type == usersList!![i]?.deviceName1.toString() ) {
                Log.e("getChildCount ", "type1 "+type)
                size++
            }

        }

        Log.e("UserListAndType ", "type $type size: $size")

        if (type == type) {
            size = size
        }

        return size
    }

    /**
     * If either argument is null, the method returns early and keeps any earlier data and expand
     * state; otherwise both lists replace the old ones and every header resets to collapsed before
     * a full refresh.
     */
    fun setUserListAndType(usersList: List<Schedule>?, userTypeList: List<String>?) {
        if (userTypeList == null || usersList == null) {
            Log.e("setUserListAndType ", "is null")
            return
        }
        this.usersList = usersList
        this.userTypeList = userTypeList
        // Initial capacity is sized for all headers plus all schedules.
        viewTypes = SparseArray(usersList.size + userTypeList.size)
        headerExpandTracker = SparseIntArray(userTypeList.size)
        notifyDataSetChanged()
    }

    override fun onHeaderClick(position: Int) {

        // The tapped header's dataIndex keys headerExpandTracker. Its children take the positions
        // right after it, so the notified range starts at position + 1 and covers one item per
        // matching schedule.
        val dataIndex = viewTypes!![position].dataIndex
        val childCount = getChildCount(userTypeList!![dataIndex])
        if (headerExpandTracker!![dataIndex] == 0) {
            headerExpandTracker!!.put(dataIndex, 1)
            notifyItemRangeInserted(position + 1, childCount)
        } else {
            headerExpandTracker!!.put(dataIndex, 0)
            notifyItemRangeRemoved(position + 1, childCount)
        }
    }

    /**
     * Meaningful only for header positions, whose dataIndex keys headerExpandTracker.
     */
    override fun isExpanded(position: Int): Boolean {
        val dataIndex = viewTypes!![position].dataIndex
        return headerExpandTracker!![dataIndex] == 1
    }

    /**
     * Html.TagHandler that applies a fixed absolute text size, in pixels, to text wrapped in a
     * size tag during HTML parsing.
     */
    class SizeLabel(private val size: Int) : Html.TagHandler {

        /**
         * Holds only the latest opening offset, so a closing tag spans from the most recent
         * opening size tag.
         */
        private var startIndex = 0
        private var stopIndex = 0

        override fun handleTag(opening: Boolean, tag: String, output: Editable,
                               xmlReader: XMLReader?) {
            // Tags other than size, in any letter case, are ignored.
            if (tag.lowercase().equals("size")) {
                if (opening) {
                    startIndex = output.length
                } else {
                    stopIndex = output.length
                    // This line does the actual work of instantiating
                    // a new AbsoluteSizeSpan with our desired size in px
                    // and setting the span on all of the characters
                    // between startIndex and stopIndex.
                    val fcs = AbsoluteSizeSpan(size)
                    output.setSpan(fcs, startIndex, stopIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * Formats a millisecond timestamp in the default time zone as hour and minute with no zero
     * padding, so a time of 9:05 yields "9:5".
     */
    fun getTime(toLong: Long):String{
        val calendar1 = Calendar.getInstance()
        calendar1.timeInMillis = toLong
        val mdate = calendar1.time
        return mdate.hours.toString() + ":" +mdate.minutes

    }

    companion object {
        /**
         * Distinct values returned by getItemViewType and matched in onCreateViewHolder.
         */
        private const val USER_TYPE = 1
        private const val HEADER_TYPE = 2
    }
}
