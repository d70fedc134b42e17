@file:JvmName("DeviceListActivityKt")

package com.welvibex.wiser.ui.devicemanagement.devicelist

/**
 * Not referenced here; the activity uses string literals for its log tags.
 */
private const val TAG = "DeviceListActivity"
