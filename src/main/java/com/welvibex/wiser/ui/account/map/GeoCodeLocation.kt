/*
 * Resolves a free-text place name to coordinates on a background thread and reports the result
 * through a Handler. The platform Geocoder is asked for at most one match, and its latitude and
 * longitude are formatted as "lat~lng". A finally block then posts one Message to the given
 * handler. Its bundle holds "address" as "placeName,lat~lng", or null when nothing matched or the
 * lookup threw an IOException.
 */
package com.welvibex.wiser.ui.account.map

import android.content.Context
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import java.io.IOException
import java.util.Locale

object GeoCodeLocation {
    private const val TAG = "GeoCodeLocation"
    fun getAddressFromLocation(
        locationAddress: String, context: Context?,
        handler: Handler?
    ) {
        // Geocoder lookups can block on network I/O, so the work runs on a new thread. The caller
        // returns at once and gets the outcome only through the handler.
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    val geocoder =
                        Geocoder(context, Locale.getDefault())
                    var result: String? = null
                    try {
                        // Asking for one result means only the first match is used; a null or
                        // empty list leaves result null.
                        val addressList = geocoder.getFromLocationName(locationAddress, 1)
                        if (addressList != null && addressList.size > 0) {
                            val address = addressList[0]

                            val latitude = address.getLatitude()
                            val longitude = address.getLongitude()
                            Log.d(
                                TAG,
                                " value run: " + address.getLatitude()
                            )
                            Log.d(
                                TAG,
                                " value run: " + address.getLongitude()
                            )
                            // Example: latitude 48.85 and longitude 2.35 give "48.85~2.35"; the
                            // tilde keeps the pair apart from the comma added below.
                            result = "$latitude~$longitude"
                        }
                    } catch (e: IOException) {
                        Log.e(
                            TAG,
                            "Unable to connect to Geocoder",
                            e
                        )
                    } finally {
                        // Reply with "address,lat~lng", or a null address when nothing was found
                        val message = Message.obtain()
                        // Targeting the supplied handler makes sendToTarget deliver the message on
                        // that handler's thread.
                        message.setTarget(handler)
                        if (result != null) {
                            // what is 1 in both branches, so a receiver tells a match from a miss
                            // only by whether the "address" string is null.
                            message.what = 1
                            val bundle = Bundle()
                            // Example: query "Paris" with "48.85~2.35" becomes "Paris,48.85~2.35".
                            result = "$locationAddress,$result"
                            bundle.putString("address", result)
                            message.setData(bundle)
                        } else {
                            message.what = 1
                            result = null
                            val bundle = Bundle()
                            bundle.putString("address", result)
                            message.setData(bundle)
                        }
                        // Sending from the finally block means a reply still goes out after an
                        // IOException from the lookup.
                        message.sendToTarget()
                    }
                } catch (e: Exception) {
                }
            }
        }
        thread.start()
    }
}
