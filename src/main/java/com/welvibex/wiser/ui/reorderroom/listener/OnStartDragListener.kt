package com.welvibex.wiser.ui.reorderroom.listener

import androidx.recyclerview.widget.RecyclerView

/**
 * Interface for callback to initiate the drag.
 */
interface OnStartDragListener {

     /**
      * Called with the holder whose drag handle was pressed, to begin dragging that row.
      */
     fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
