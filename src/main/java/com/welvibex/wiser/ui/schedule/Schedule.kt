/*
 * Pairs a schedule's device names and optional device with its Ayla schedule.
 */
package com.welvibex.wiser.ui.schedule

import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaSchedule

class Schedule (val deviceName:String, val aylaDevice:AylaDevice?, var deviceName1:String, var aylaSchedule: AylaSchedule)
