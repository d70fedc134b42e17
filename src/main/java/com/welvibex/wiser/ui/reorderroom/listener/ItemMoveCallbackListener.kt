/*
 * ItemTouchHelper calls getMovementFlags to learn which directions a row may move, onMove each
 * time the dragged row passes another, onSelectedChanged when a drag starts and clearView when the
 * drop has settled. The last three are forwarded to Listener, usually the adapter. Row selection
 * and clearing reach the listener only for ReorderAdapter.ItemViewHolder rows; any other row can
 * still be dragged but gets no highlight callbacks.
 */
package com.welvibex.wiser.ui.reorderroom.listener

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.wiser.ui.reorderroom.view.ReorderAdapter

/**
 * Lets rows be dragged up and down, never swiped. A drag starts only from the row's handle
 * (OnStartDragListener), not by a long press; each step of a move is handed to the adapter.
 */
class ItemMoveCallbackListener(private val adapter: Listener) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Swipe flags of 0 give no swipe direction, so a swipe could not start even if swiping
        // were enabled.
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Positions are the current adapter positions, e.g. dragging row 3 up past row 2 gives
        // onRowMoved(3, 2). Returning true tells ItemTouchHelper the row now sits at the target's
        // position.
        adapter.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // The idle state, which comes with a null holder, is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is ReorderAdapter.ItemViewHolder) {
            adapter.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is ReorderAdapter.ItemViewHolder) {
            adapter.onRowClear(viewHolder)
        }
    }

    interface Listener {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(itemViewHolder: ReorderAdapter.ItemViewHolder)
        fun onRowClear(itemViewHolder: ReorderAdapter.ItemViewHolder)
    }
}
