/*
 * Holds two mutable lists, one of Schedule entries and one of device names, which callers fill and
 * read directly. Nothing here links the two lists, so callers must keep them in step by index.
 */
package com.welvibex.wiser.ui.schedule

import java.util.ArrayList

class ScheduleData{
    /**
     * Each override only calls the ArrayList version, so this list behaves like a plain ArrayList.
     * Schedule defines no equals, so contains, indexOf and remove match only the same instance.
     */
    val scheduleList= object :ArrayList<Schedule>(){

        override fun contains(element: Schedule): Boolean {
            return super.contains(element)
        }

        override val size: Int
            get() = super.size

        override fun indexOf(element: Schedule): Int {
            return super.indexOf(element)
        }

        override fun lastIndexOf(element: Schedule): Int {
            return super.lastIndexOf(element)
        }

        override fun remove(element: Schedule): Boolean {
            return super.remove(element)
        }

        override fun removeAt(index: Int): Schedule {
            return super.removeAt(index)
        }

    }
    /**
     * These overrides also only delegate, and lookups match strings by content.
     */
    val deviceNameList= object :ArrayList<String>(){

        override fun contains(element: String): Boolean {
            return super.contains(element)
        }

        override val size: Int
            get() = super.size

        override fun indexOf(element: String): Int {
            return super.indexOf(element)
        }

        override fun lastIndexOf(element: String): Int {
            return super.lastIndexOf(element)
        }

        override fun remove(element: String): Boolean {
            return super.remove(element)
        }

        override fun removeAt(index: Int): String {
            return super.removeAt(index)
        }

    }


}
