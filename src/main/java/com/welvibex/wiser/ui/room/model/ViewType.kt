package com.welvibex.wiser.ui.room.model

/**
 * One row of a sectioned list: type tells a section header from a data row, and dataIndex is the
 * index of the header's section, or of the row's item, in the adapter's data.
 */
data class ViewType(val dataIndex: Int, val type: Int)
