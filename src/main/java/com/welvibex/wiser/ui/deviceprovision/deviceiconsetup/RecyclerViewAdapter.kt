/*
 * Shows a grid of icon cards with one highlighted selection and a text search. mValues is the full
 * list, iconFilterList is the list on screen, and row_index is the highlighted position within it,
 * starting at ic_pos. Binding or clicking the highlighted card paints it green and writes its text
 * to DeviceHomeActivity._deviceIconName. A click also rebinds the old card and sends an
 * "ON_ICON_SELECT" broadcast, and the filter swaps the shown list and resets row_index before the
 * grid is refreshed.
 */
package com.welvibex.wiser.ui.deviceprovision.deviceiconsetup

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.util.CommonFunc

class RecyclerViewAdapter (var mContext: Context,   var mValues: ArrayList<DataModel>,var ic_pos:Int) :
    RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>(), Filterable {

    /**
     * Compared with adapterPosition in setData, and -1 means no card is highlighted.
     */
    var row_index = ic_pos
       /**
        * Set by publishResults, and also set back to mValues whenever a ViewHolder is created.
        */
       var iconFilterList : ArrayList<DataModel> = ArrayList()



    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var txtdevicename: TextView
        var imgDeviceIcon: ImageView
        var cardView: CardView
        var cl_layout: ConstraintLayout
        // The model last bound to this holder, which onClick reads for its text.
        var item: DataModel? = null

        init {
            v.setOnClickListener(this)
            txtdevicename = v.findViewById(R.id.txtdevicename)
            imgDeviceIcon = v.findViewById(R.id.imgDeviceIcon)
            cardView = v.findViewById(R.id.cardView)
            cl_layout = v.findViewById(R.id.cl_layout)
            iconFilterList  = mValues
        }

        fun setData(item: DataModel) {
            this.item = item
            txtdevicename.text = CommonFunc.iconNameLocalize(mContext, item.text)
            imgDeviceIcon.setImageResource(item.drawable)
            // With ic_pos 2, the third card binds green and sets the chosen name, so a preselected
            // icon is recorded without a click.
            if (row_index == adapterPosition) {
                cl_layout.setBackgroundColor(Color.parseColor("#3DCD58"))
                DeviceHomeActivity._deviceIconName = item.text
                txtdevicename.setTextColor(Color.parseColor("#ffffff"))
                imgDeviceIcon.setColorFilter(Color.parseColor("#ffffff"))
            } else {
                cl_layout.setBackgroundColor(Color.parseColor("#ffffff"))
                txtdevicename.setTextColor(Color.parseColor("#000000"))
                imgDeviceIcon.setColorFilter(Color.parseColor("#000000"))
            }
        }

        // This cell is restyled and the previously highlighted cell is rebound, which clears it.
        override fun onClick(v: View?) {
            cl_layout.setBackgroundColor(Color.parseColor("#3DCD58"))
            DeviceHomeActivity._deviceIconName = item?.text
            txtdevicename.setTextColor(Color.parseColor("#ffffff"))
            if (row_index != -1) notifyItemChanged(row_index)
            row_index = adapterPosition
            imgDeviceIcon.setColorFilter(Color.parseColor("#ffffff"))
            // Receivers get only the extra "select", so they read the chosen name from
            // DeviceHomeActivity._deviceIconName.
            val intent = Intent("ON_ICON_SELECT")
            intent.putExtra("ICON_DATA", "select")
            mContext.sendBroadcast(intent)
        }
    }


    interface ItemListener {
        fun onItemClick(item: DataModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the view itself.
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_screen_device_icon_grid_item, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount() = iconFilterList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions index the shown list, not mValues, so they shift while a search is active.
        val item = iconFilterList[position]
        holder.setData(item)
    }

    override fun getFilter(): Filter {
       return object : Filter(){
           // Runs on a worker thread, so it only builds the list; the shown list and row_index
           // change in publishResults, on the UI thread, just before the grid is told.
           override fun performFiltering(constraint: CharSequence?): FilterResults {
               val filteredList : ArrayList<DataModel>

               // Kotlin turns a null constraint into the text "null", which is not empty and is
               // matched like any other query.
               if(constraint.toString().isEmpty()){

                   // The full list object itself is used, with no copy.
                   filteredList  = mValues
               }else{
                   val resultsList : ArrayList<DataModel> = ArrayList()
                   for (rowItem in mValues)
                   {
                       // The match is a case-insensitive substring test on the raw text, not on
                       // the localized label shown on the card. For example, "lam" matches "Lamp".
                       if(rowItem.text.lowercase().contains(constraint.toString().lowercase()))
                       {
                           resultsList.add(rowItem)
                       }
                   }

                   filteredList = resultsList

               }

               val filterResults = FilterResults()
               filterResults.values = filteredList
               return filterResults

           }

           override fun publishResults(constraint: CharSequence?, results: FilterResults?) {

               // Clearing the search restores the original highlight, since positions again
               // match the full list; in a filtered list positions differ, so it is dropped.
               row_index = if (constraint.toString().isEmpty()) ic_pos else -1
               // The cast holds because performFiltering always stores an ArrayList<DataModel>.
               iconFilterList = results?.values as ArrayList<DataModel>
               notifyDataSetChanged()
           }

       }
    }

}
