/*
 * Header row of a collapsible section. A tap reports the row's adapter position to the callback,
 * then asks the callback whether that section is now expanded and shows an up or down arrow at the
 * end of the title. The callback owns the expand state; the holder only reflects it.
 */
package com.welvibex.wiser.ui.room.view

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R

class SectionHeaderViewHolder(itemView: View, private val callback: HeaderViewHolderCallback) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
    var sectionTitle: TextView = itemView.findViewById(R.id.textview_section_header)
    lateinit var arrowUp: Drawable

    lateinit var arrowDown: Drawable

    init {
        // Both arrows are loaded once per holder, so a click only swaps drawables.
        arrowUp = ContextCompat.getDrawable(itemView.context, R.drawable.arrow_up)!!
        arrowDown = ContextCompat.getDrawable(itemView.context, R.drawable.arrow_down)!!

        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {

        val position = adapterPosition
        // The toggle must run before isExpanded is queried, or the arrow would show the state from
        // before the tap.
        callback.onHeaderClick(position)
        if (callback.isExpanded(position)) {
            sectionTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null)
        } else {
            sectionTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null)
        }

    }

    interface HeaderViewHolderCallback {
        fun onHeaderClick(position: Int)
        fun isExpanded(position: Int): Boolean
    }
}
