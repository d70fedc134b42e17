/*
 * Shows a screen of system settings as a vertical list of text rows. onCreate hides the title and
 * action bar, gives the list a linear layout and then calls fillSettingRows. fillSettingRows
 * appends the row texts to systemData and hands that same list to a new SystemAdapter. onBack
 * closes the screen.
 */
package com.welvibex.wiser.ui.systemsetting

import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SystemSettingActivity : AppCompatActivity() {
    private var roomRecyclerView: RecyclerView? = null
    private var adapter: SystemAdapter? = null
    /**
     * Row texts in display order. The adapter holds this same list, so a later change only shows
     * after the adapter is notified.
     */
    var systemData: MutableList<SystemData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature has to be requested before setContentView, or the call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_system_settings)
        roomRecyclerView = findViewById(R.id.roomRecyclerView)
        val mLayoutManager = LinearLayoutManager(this)
        roomRecyclerView?.layoutManager = mLayoutManager
        roomRecyclerView?.setHasFixedSize(true)
        val mDividerItemDecoration =
            DividerItemDecoration(this, mLayoutManager.orientation)
        fillSettingRows()
    }

    /**
     * Each call appends five rows and sets a new adapter, so a second call would list every row
     * twice.
     */
    private fun fillSettingRows() {
        var versionCode: String

        val c: Date = Date()
        val df: DateFormat = SimpleDateFormat.getDateTimeInstance()
        val formattedDate: String = df.format(c)
        packageManager.getPackageInfo(packageName, 0).versionName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            versionCode = packageManager.getPackageInfo(
                packageName,
                0
            ).longVersionCode.toString()
        } else {
            packageManager.getPackageInfo(packageName, 0).versionCode.toString()
        }
        val calendar: Calendar =
            Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
        val currentLocalTime: Date = calendar.time
        // The formatter uses the phone's default time zone, not the GMT calendar's, so the
        // calendar only supplies the current instant. The text is the local offset, a space and
        // the zone id, such as an offset followed by "Europe/Paris".
        val date: DateFormat =
            SimpleDateFormat("ZZZZZ", Locale.getDefault())
        val localTime = date.format(currentLocalTime) + " " + TimeZone.getDefault().id
        val wifi =
            applicationContext.getSystemService(WIFI_SERVICE) as WifiManager?
        // Without Wi-Fi service or connection info the rows are still shown.
        val wInfo: WifiInfo? = wifi?.connectionInfo

        systemData.add(SystemData(formattedDate))
        systemData.add(SystemData(localTime))
        systemData.add(SystemData(""))
        systemData.add(SystemData("12h"))
        systemData.add(SystemData("Imperial"))
        adapter = SystemAdapter(this, systemData)
        roomRecyclerView?.adapter = adapter
        adapter?.notifyDataSetChanged()


    }

    fun onBack(v: View) {
        finish()
    }
}
