package com.welvibex.wiser.ui.devicemanagement.devicesection

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a list of sections: each section is shown as its header row
 * followed by one row per child item. Subclasses create and bind the two kinds of rows.
 */
abstract class SectionRecyclerViewAdapter<S : Section<C>, C, SVH : RecyclerView.ViewHolder, CVH : RecyclerView.ViewHolder>(
    context: Context,
    sectionItemList: List<S>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One row per adapter position: the section it belongs to, and the index of its child in
     * that section, or -1 for the section's header row.
     */
    private class RowPosition(val sectionPosition: Int, val childPosition: Int)

    /**
     * A null list is treated as empty and gives zero rows.
     */
    private val sections: List<S> = sectionItemList ?: emptyList()
    private val rows: MutableList<RowPosition> = ArrayList()

    /**
     * Rows are built only once, here. Sections or children changed later are not reflected until a
     * new adapter is made. Example: sections with 2 and 0 children give rows (0,-1), (0,0), (0,1),
     * (1,-1), four in all.
     */
    init {
        for (sectionPosition in sections.indices) {
            rows.add(RowPosition(sectionPosition, -1))
            for (childPosition in sections[sectionPosition].childItems.indices) {
                rows.add(RowPosition(sectionPosition, childPosition))
            }
        }
    }

    abstract fun onCreateSectionViewHolder(sectionViewGroup: ViewGroup, viewType: Int): SVH

    abstract fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): CVH

    abstract fun onBindSectionViewHolder(sectionViewHolder: SVH?, sectionPosition: Int, section: S?)

    abstract fun onBindChildViewHolder(
        childViewHolder: CVH?,
        sectionPosition: Int,
        childPosition: Int,
        child: C?
    )

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        // A child position of -1 marks a header row.
        return if (rows[position].childPosition == -1) VIEW_TYPE_SECTION else VIEW_TYPE_CHILD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_SECTION) {
            onCreateSectionViewHolder(parent, viewType)
        } else {
            onCreateChildViewHolder(parent, viewType)
        }
    }

    /**
     * The casts are unchecked, so a holder of the wrong kind fails inside the subclass's bind
     * method rather than here. onCreateViewHolder must return SVH for headers and CVH for
     * children.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val section = sections[row.sectionPosition]
        if (row.childPosition == -1) {
            onBindSectionViewHolder(holder as SVH, row.sectionPosition, section)
        } else {
            onBindChildViewHolder(
                holder as CVH,
                row.sectionPosition,
                row.childPosition,
                section.childItems[row.childPosition]
            )
        }
    }

    companion object {
        private const val VIEW_TYPE_SECTION = 1
        private const val VIEW_TYPE_CHILD = 2
    }
}
