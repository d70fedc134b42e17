package com.welvibex.wiser.ui.devicemanagement.devicelist

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.wiser.R

class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField
    var txtHeader: TextView

    /**
     * Each new holder logs a line, and clicking the row only logs the header's current text.
     */
    init {
        Log.e("SectionViewHolder ", "is ")
        txtHeader = itemView.findViewById(R.id.txtHeader)
        itemView.setOnClickListener { Log.e("SectionViewHolder ", "is " + txtHeader.getText().toString()) }
    }
}
