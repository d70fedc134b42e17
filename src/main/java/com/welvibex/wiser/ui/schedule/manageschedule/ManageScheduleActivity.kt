/*
 * Lists the current device's schedules and opens the schedule editor to add a new one. Each resume
 * checks connectivity and then calls fetchAylaDatum. That method asks ManageScheduleViewModel for
 * the schedules of DeviceControlActivity.aylaDevice, sorts them by display name ignoring case,
 * splits them into inactive and active lists, and builds a ManageScheduleAdapter over them. Active
 * schedules that end at midnight join the active list only after their actions are fetched
 * asynchronously, and each such callback rebuilds the adapter. The add button passes the first
 * inactive schedule to CreateorUpdateSchedule through static fields.
 */
package com.welvibex.wiser.ui.schedule.manageschedule

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaSchedule
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.ui.schedule.modifyschedule.CreateorUpdateSchedule
import com.welvibex.wiser.util.CommonFunc

private const val TAG = "ManageScheduleActivity"

class ManageScheduleActivity : AppCompatActivity() {
    private var scheduleRecyclerView: RecyclerView? = null
    var adapter: ManageScheduleAdapter? = null

    /**
     * Both counters are reset at the start of every fetch and incremented per schedule in the
     * observer. They control whether the add button and the no-schedule text are shown.
     */
    private var inactiveschedulecount = 0
    private var activeschedulecount = 0
    private var txtNoSchedule: TextView? = null
    private var img_add_schedule: ImageView? = null
    var deviceList: ArrayList<String>? = null
    var deviceListcount: ArrayList<String>? = null
    var scheduleList: ArrayList<String>? = null

    internal lateinit var manageScheduleViewModel: ManageScheduleViewModel
    /**
     * Both lists are rebuilt on every delivery from the view model. inactivelist stays null until
     * the first delivery. Schedules ending at midnight reach activelist only later, from their
     * action callbacks.
     */
    var inactivelist: ArrayList<AylaSchedule>? = null
    var activelist: ArrayList<AylaSchedule>? = null
    private var tvTitle: TextView? = null

    /**
     * This is static state that outlives any one instance. fromAddSchedule is set to true when the
     * add button opens the editor.
     */
    companion object {
        var roomName: String? = ""
        var fromAddSchedule: Boolean? = false
        var arrayAylaDatum: Array<AylaDatum>? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_manageschedule_listing)
        // Records this screen as the current one in HomeScreenActivity's shared field.
        HomeScreenActivity.currentActivityName = "ManageScheduleActivity"
        initViews()
    }

    private fun initViews() {

        scheduleRecyclerView = findViewById(R.id.scheduleRecyclerView);
        txtNoSchedule = findViewById(R.id.txtNoSchedule);
        img_add_schedule = findViewById(R.id.img_add_schedule);
        tvTitle = findViewById(R.id.tv_title);
        // The title is the DeviceName extra, a space, then the localized schedule label. For
        // example, "Heater" gives "Heater Schedule" when that string is "Schedule".
        tvTitle?.text =
            intent.getStringExtra("DeviceName").toString() +" "+ resources.getString(R.string.Tabbar_Schedule)

        val linearLayoutManager = LinearLayoutManager(this)
        scheduleRecyclerView?.layoutManager = linearLayoutManager
        scheduleRecyclerView?.setHasFixedSize(true)
        img_add_schedule?.setOnClickListener {
            fromAddSchedule = true
            // The first inactive schedule in name order goes into ManageScheduleAdapter's static
            // field for the editor. inactivelist is filled only after the view model has delivered
            // schedules.
            ManageScheduleAdapter.aylaSchedule = inactivelist?.get(0)
            val intent = Intent(this, CreateorUpdateSchedule::class.java)
            startActivity(intent)

        }
    }

    override fun onResume() {
        super.onResume()
        // The no-schedule text is hidden on every resume, and only the observer's count check
        // shows it again.
        txtNoSchedule?.visibility = View.INVISIBLE

        if (CommonFunc.internetIsConnected(this)) {
            // Fetching on every resume means the list is reloaded when the user comes back from
            // the editor.
            fetchAylaDatum("")
        } else {
            // Without connectivity the add button is removed and only the error popup is shown.
            img_add_schedule?.visibility = View.GONE
            CommonFunc.errorpopup(this, "", resources.getString(R.string.Internet_issue_msg))
        }
    }

    fun fetchAylaDatum(roomName: String) {

        val progressDialogAyla = ProgressDialogAyla()
        progressDialogAyla.show(this)
        // The counters and scheduleList start empty for each fetch.
        inactiveschedulecount = 0
        activeschedulecount = 0
        scheduleList = ArrayList()

        // ViewModelProviders.of(this) returns the same view model instance for this activity, so
        // each resume re-initializes and observes that one instance.
        manageScheduleViewModel = ViewModelProviders.of(this).get(ManageScheduleViewModel::class.java)
        // With no current device nothing is fetched, so the loader ends at once.
        DeviceControlActivity.aylaDevice?.let { manageScheduleViewModel.init(this, it) } ?: progressDialogAyla.dismiss()

        // Schedules arrive through this LiveData. The observer runs on delivery while the activity
        // is at least started, and closes the loader first.
        manageScheduleViewModel.aylaDatumTask?.observe(this@ManageScheduleActivity,
            Observer { aylaSchedules ->
                progressDialogAyla.dismiss()
                // On a null value the loader is closed, but the lists and adapter are left as they
                // were.
                if (aylaSchedules != null) {

                    Log.d("ManageScheduleActivity", "fetchAylaDatum: : " + aylaSchedules)

                    // Sorting ignores case. For example, "bedroom", "Kitchen", "attic" become
                    // "attic", "bedroom", "Kitchen".
                    val sortedSchedule = aylaSchedules.sortedWith(
                        compareBy(String.CASE_INSENSITIVE_ORDER) { it.displayName }
                    )

                    img_add_schedule?.visibility = View.VISIBLE
                    // New lists are created for each delivery so that entries from an earlier
                    // fetch do not carry over.
                    inactivelist = ArrayList<AylaSchedule>()
                    activelist = ArrayList<AylaSchedule>()

                    for (aylaSchedule in sortedSchedule) {

                        // Inactive schedules are only counted and stored, never shown through
                        // activelist.
                        if (!aylaSchedule.isActive) {
                            Log.e(
                                "ManageScheduleActivity",
                                "index is count inactivelist$inactiveschedulecount"
                            )
                            inactiveschedulecount += 1
                            inactivelist?.add(aylaSchedule)
                        } else {

                            Log.e(
                                "ManageScheduleActivity",
                                "index is count activelist$activeschedulecount"
                            )
                            activeschedulecount += 1

                            // Active schedules ending exactly at "00:00:00" have their actions
                            // checked before being listed. All other active schedules go straight
                            // into activelist.
                            if (aylaSchedule.endTimeEachDay == "00:00:00") {
                                Log.d("ManageScheduleActivity", "fetchActions fetchAylaDatum: ")

                                if (aylaSchedule != null) {
                                    try {
                                        aylaSchedule.fetchActions(
                                            Response.Listener { schedulestemp ->
                                                Log.d("ManageScheduleActivity", "fetchActions: pass")

                                                // If the action list is empty or the request fails,
                                                // the schedule never enters activelist.
                                                if (!schedulestemp.isEmpty()) {
                                                    if(aylaSchedule.endTimeEachDay == "00:00:00"){
                                                        // A midnight end time is kept only when every action is active
                                                        val ret = schedulestemp.toList()
                                                            .fold(true) { start, second -> start && second.isActive }
                                                        // The fold starts at true and stays true only if
                                                        // every action is active. For example, [active,
                                                        // active] keeps "00:00:00", while [active, inactive]
                                                        // gives false and clears the end time to "".
                                                        aylaSchedule.endTimeEachDay =
                                                            if (ret) "00:00:00" else ""
                                                        activelist?.add(aylaSchedule)
                                                        // Each callback replaces the adapter so the newly
                                                        // added schedule appears. With several midnight
                                                        // schedules, the adapter is rebuilt once per
                                                        // callback, in whatever order the callbacks finish.
                                                        adapter = ManageScheduleAdapter(this, sortedSchedule.toTypedArray(), activelist!!)
                                                        scheduleRecyclerView?.adapter = adapter
                                                    }
                                                }
                                            },
                                            ErrorListener { error ->
                                                Log.e(
                                                    "fetchActions ",
                                                    "onErrorResponse " + error.localizedMessage
                                                )
                                            })
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        Log.e(
                                            "fetchActions ",
                                            "Exception $e"
                                        )
                                    }
                                }
                            } else {
                                activelist?.add(aylaSchedule)
                            }
                        }
                    }

                    Log.d("ManageScheduleActivity", "fetchAylaDatum: call me")
                    // Exactly 20 active schedules hide the add button. Exactly 20 inactive
                    // schedules show the no-schedule text. For example, 20 inactive and 0 active
                    // shows the text.
                    if (activeschedulecount == 20) {
                        img_add_schedule?.visibility = View.INVISIBLE
                    }
                    if (inactiveschedulecount == 20) {
                        txtNoSchedule?.visibility = View.VISIBLE
                    }
                    // This adapter is built right after the loop, so midnight-ending schedules
                    // still waiting on their actions are missing until their callbacks rebuild it.
                    adapter = ManageScheduleAdapter(this, sortedSchedule.toTypedArray(), activelist!!)
                    scheduleRecyclerView?.adapter = adapter

                }
            })


        // This check runs right after the observer is registered. The counts are non-zero only if
        // the observer has already processed a delivery; otherwise the add button stays hidden
        // until a delivery makes it visible.
        if (inactiveschedulecount == 0 && activeschedulecount == 0) {
            img_add_schedule?.visibility = View.INVISIBLE
        }
    }

    /**
     * Applies the all-actions-active rule to a single schedule. The result is "00:00:00" when the
     * fetched actions are non-empty, the end time is midnight and every action is active, and ""
     * when any action is inactive.
     */
    private fun fetchActions(aylaSchedule: AylaSchedule?): String {
        Log.e("fetchActions ", "aylaSchedule " + aylaSchedule?.displayName)
        // ret changes only inside the success listener. On a null schedule, an error, an
        // exception, empty actions or a non-midnight end time it stays "".
        var ret = ""
        if(aylaSchedule != null) {
            try {
                aylaSchedule.fetchActions(
                    Response.Listener { schedulestemp ->
                        Log.d("ManageScheduleActivity", "fetchActions: pass")

                        if (!schedulestemp.isEmpty()) {
                            if(aylaSchedule.endTimeEachDay == "00:00:00"){
                                ret = if (schedulestemp.toList()
                                        .fold(true) { start, second -> start && second.isActive }) "00:00:00" else ""
                            }
                        }
                    },
                    ErrorListener { error ->
                        Log.e("fetchActions ", "onErrorResponse " + error.localizedMessage)
                    })
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("fetchActions ", "Exception $e")

            }
        }



        Log.d("ManageScheduleActivity", "fetchActions: ret : "+ret)
        return ret
    }

    /**
     * Takes a View so it fits the click-handler signature, and closes this screen, returning to
     * the previous activity on the back stack.
     */
    fun onBack(v: View) {
        finish()
    }

}
