/*
 * Wraps one Ayla device as a row of the away-mode list.
 */
package com.welvibex.wiser.ui.awaymode

import com.aylanetworks.aylasdk.AylaDevice

class AwayModeData(var aylaDevice: AylaDevice)
