/*
 * Shows the schedule list screen. It inflates the layout, builds a new ScheduleListAdapter and
 * hands it to an activity-scoped ScheduleListViewModel, then observes that model's schedule data.
 * A progress dialog covers the first load and is dismissed when the observer fires or when no
 * internet connection is found. A non-null observed value becomes the RecyclerView's adapter, and
 * a null one shows the no-schedule text.
 */
package com.welvibex.wiser.ui.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc

class ScheduleListFragment : Fragment() {

    private var rootView: View? = null
    private var recyclerview_schedule_list: RecyclerView? = null

    private var txtNoSchedule: TextView? = null
    internal lateinit var scheduleListViewModel: ScheduleListViewModel
    //Progress bar initialize.
    var dialog: ProgressDialogAyla = ProgressDialogAyla()

    /**
     * Counts view builds so the progress dialog appears only on the first one; the count lasts as
     * long as this fragment instance.
     */
    var viewBuildCount : Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_fragment_schedule, container, false)
        initUI()
        return rootView
    }

    private fun initUI() {
        viewBuildCount++
        val adapter = ScheduleListAdapter(activity)
        recyclerview_schedule_list = rootView?.findViewById(R.id.recyclerview_schedule_list)
        txtNoSchedule = rootView?.findViewById(R.id.txtNoSchedule)

        if (viewBuildCount == 1){
            dialog.show(requireActivity())

        }


        if(!CommonFunc.internetIsConnected(requireContext())){
            txtNoSchedule?.visibility = View.VISIBLE
            dialog.dismiss()
            txtNoSchedule?.visibility = View.GONE
            Toast.makeText(context, resources.getString(R.string.Internet_issue_msg), Toast.LENGTH_SHORT).show()
        }

        recyclerview_schedule_list?.layoutManager = LinearLayoutManager(requireActivity())
        // Scoped to the activity, so the same view model instance outlives rebuilds of this
        // fragment's view and is initialised again with the new adapter each time.
        scheduleListViewModel = ViewModelProviders.of(requireActivity()).get(ScheduleListViewModel::class.java)
        scheduleListViewModel.init(requireActivity(),adapter)
        // The observer follows the fragment view's lifecycle, so it ends with this view.
        scheduleListViewModel.getScheduleTask()?.observe(viewLifecycleOwner, Observer {
            if (null != it) {
                recyclerview_schedule_list?.adapter = it
            }
            else{
                txtNoSchedule?.visibility = View.VISIBLE
            }

            // Runs for both null and non-null values, so any emitted value ends the loading
            // dialog.
            dialog.dismiss()

        })
    }



}
