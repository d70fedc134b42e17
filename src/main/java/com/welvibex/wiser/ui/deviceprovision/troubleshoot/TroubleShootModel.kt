/*
 * Reads the devices_info.json asset into a string and hands it out through a LiveData. submitTask
 * creates a fresh LiveData before loading, so the load has somewhere to post the result. The value
 * is set synchronously, so the returned LiveData already holds the JSON. It stays empty if opening
 * or reading the asset throws an IOException.
 */
package com.welvibex.wiser.ui.deviceprovision.troubleshoot

import android.content.Context

import androidx.lifecycle.MutableLiveData

import java.io.IOException
import java.io.InputStream

class TroubleShootModel(var context: Context) {
    private var newData: MutableLiveData<String>? = null
    fun submitTask(): MutableLiveData<String> {
        newData = MutableLiveData()
        loadJSONFromAsset()
        return newData!!
    }

    private fun loadJSONFromAsset() {
        val json: String?
        try {
            val `is`: InputStream = context.getAssets().open("devices_info.json")
            // The buffer is sized from available() and filled by a single read call.
            val size: Int = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            json = String(buffer, Charsets.UTF_8)
            if (newData != null) {
                // This uses setValue, so submitTask has to run on the main thread.
                newData!!.value = json
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }
}
