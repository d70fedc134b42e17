/*
 * Holds one titled group of Child items for the sectioned list, with an index used for ordering: a
 * higher index sorts first, and compareTo never returns 0.
 */
package com.welvibex.wiser.ui.devicemanagement.devicelist

import com.welvibex.wiser.ui.devicemanagement.devicesection.Section

class SectionHeader(
    override var childItems: List<Child>,
    var sectionText: String,
    var index: Int
) : Section<Child>, Comparable<SectionHeader> {
    override fun compareTo(another: SectionHeader): Int {
        return if (
            this.index > another.index
        ) {
            -1
        } else {
            1
        }
    }
}
