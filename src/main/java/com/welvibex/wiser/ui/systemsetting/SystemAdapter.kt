/*
 * Shows a fixed five-row system settings list in a RecyclerView, where each row's meaning comes
 * from its index rather than its data: 0 date/time, 1 time zone, 2 time format, 3 blank spacer, 4
 * temperature units. onBindViewHolder hands each row to SingleViewHolder.bind, which takes the
 * label from rowLabel and the value from the list or from stored preferences. Rows 2 and 4 open a
 * dialog when tapped. Each dialog highlights the stored choice, tracks taps in a local variable,
 * and on Set writes the preference, rewrites that row's value text directly and sets
 * "format_update" to "true".
 */
package com.welvibex.wiser.ui.systemsetting

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R
import com.welvibex.wiser.util.CommonFunc

/**
 * Log tag, used only by the time-format branch of bind.
 */
private const val TAG = "SystemAdapter"

/**
 * The list size sets the row count, so at least five entries are needed for the spacer and units
 * rows to appear. The text of entries 2, 3 and 4 is replaced during bind.
 */
class SystemAdapter(val context:Activity,
private var systemData: List<SystemData>
) :
    RecyclerView.Adapter<SystemAdapter.SingleViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SingleViewHolder {

        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = layoutInflater.inflate(
            R.layout.layout_list_systemsetting_item,
            viewGroup, false
        )
        return SingleViewHolder(view)
    }

    override fun onBindViewHolder(holder: SingleViewHolder, position: Int) {

        // The whole list is passed along with the position, and the holder indexes it itself.
        holder.bind(systemData, position)

    }

    override fun getItemCount(): Int {
        return systemData.size

    }

    /**
     * Maps a fixed index to a label string. Index 3, and any index above 4, returns "", so a sixth
     * entry would show no label.
     */
    private fun rowLabel(pos: Int): String {
        var text = ""
        if (pos == 0) {
            text = context.resources.getString(R.string.SystemTimeAndDate)
        } else if (pos == 1) {
            text = context.resources.getString(R.string.TimeZone)
        } else if (pos == 2) {
            text = context.resources.getString(R.string.Time_format)
        }
        else if (pos == 4) {
            text = context.resources.getString(R.string.Temperature_Units)
        }
        return text
    }

    /**
     * Looks up the row's views once per inflated item. It is inner so bind can reach the adapter's
     * context, rowLabel and both popups.
     */
    inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cl_blank_row: ConstraintLayout = itemView.findViewById(R.id.cl_blank_row)
        private val cl_data_row: ConstraintLayout = itemView.findViewById(R.id.cl_data_row)
        private val txtSysname: TextView = itemView.findViewById(R.id.txtSysname)
        private val txtSysVal: TextView = itemView.findViewById(R.id.txtSysVal)
        private val imgEditZone: ImageView = itemView.findViewById(R.id.imgEditZone)

        fun bind(systemData: List<SystemData>, position: Int) {

            // The default label and value are set first, then overwritten per position below.
            txtSysname.text = rowLabel(position)
            txtSysVal.text = systemData[position].sysdata
            when (position) {
                // Position 3 is shown as a blank spacer row
                3 -> {
                    txtSysname.text = ""
                    cl_blank_row.visibility = View.VISIBLE
                    cl_data_row.visibility = View.GONE
                    txtSysVal.text = ""
                }
                4 -> {
                    // Only the exact stored value "Metric" shows Celsius. Any other value, or
                    // none, shows Fahrenheit, which matches the popup's initial highlight.
                    if(CommonFunc.getstringvaluefromkey(context,"unit").toString().equals("Metric")) {
                        txtSysVal.text = context.getString(R.string.Celsius)
                    }else{
                        txtSysVal.text = context.getString(R.string.Fahrenheit)
                    }
                    // The whole row opens the dialog. itemView is passed so that Set can rewrite
                    // this row's value without notifying the adapter.
                    itemView.setOnClickListener(View.OnClickListener {
                        unitPopup(itemView)
                    })
                    imgEditZone.visibility = View.VISIBLE
                    cl_blank_row.visibility = View.GONE
                    cl_data_row.visibility = View.VISIBLE
                }
                2 -> {
                    var time_format = CommonFunc.getstringvaluefromkey(context,"time_format").toString()
                    Log.d(TAG, "bind: timeformat :" + time_format)
                    // Only the stored value "24h" shows the 24-hour label; any other value,
                    // including an unset one, shows 12-hour as the popup highlights it.
                    if(!time_format.equals("24h")) {
                        txtSysVal.text = context.getString(R.string.Hour_12)
                    }else{
                        txtSysVal.text = context.getString(R.string.Hour_24)
                    }
                    itemView.setOnClickListener(View.OnClickListener {
                        timeFormatPopup(itemView)
                    })
                    imgEditZone.visibility = View.VISIBLE
                    cl_blank_row.visibility = View.GONE
                    cl_data_row.visibility = View.VISIBLE

                }
                else -> {
                    // Plain rows hide the edit icon and get the same label and value as the
                    // defaults above.
                    imgEditZone.visibility = View.GONE
                    cl_blank_row.visibility = View.GONE
                    cl_data_row.visibility = View.VISIBLE
                    txtSysname.text = rowLabel(position)
                    txtSysVal.text = systemData[position].sysdata
                }
            }
        }
    }

    /**
     * chosenUnit starts from the stored unit and is changed only by taps inside the dialog. Cancel
     * discards it, and Set persists whatever was last chosen.
     */
    fun unitPopup(itemView: View){
        // The preference is read again on every open, so the dialog reflects the result of an
        // earlier Set.
        var chosenUnit = CommonFunc.getstringvaluefromkey(context,"unit").toString()
        // Inflated with no parent because the dialog provides the window. Set later finds the
        // row's TextView through itemView, not this view.
        val view: View = LayoutInflater.from(itemView.context).inflate(R.layout.layout_unit_popup, null,false)
        val btnSet: Button = view.findViewById(R.id.btnSet)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)
        val cl_metric: ConstraintLayout = view.findViewById(R.id.cl_metric)
        val cl_imperial: ConstraintLayout = view.findViewById(R.id.cl_imperial)
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val alertDialog = builder.create()
        // Shown before the listeners are wired. Taps can only arrive after this method returns on
        // the main thread, so every handler is in place in time.
        alertDialog.show()

        // Each option tap turns the chosen option lifegreen and the other grey_background. Nothing
        // is saved until Set.
        cl_imperial.setOnClickListener(View.OnClickListener {
            cl_metric?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grey_background))
            cl_imperial?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.lifegreen))
            chosenUnit= "Imperial"
        })
        cl_metric.setOnClickListener(View.OnClickListener {
            cl_imperial  ?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grey_background))
            cl_metric?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.lifegreen))
            chosenUnit= "Metric"
        })
        // Only an exact "Metric" highlights metric; anything else highlights imperial. chosenUnit
        // keeps the stored string, so pressing Set without tapping writes back the same value.
        if(chosenUnit == "Metric"){
            cl_imperial.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grey_background))
            cl_metric.setBackgroundColor(ContextCompat.getColor(view.context, R.color.lifegreen))
        }else{
            cl_metric.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grey_background))
            cl_imperial.setBackgroundColor(ContextCompat.getColor(view.context, R.color.lifegreen))
        }
        btnCancel.setOnClickListener(View.OnClickListener{
            alertDialog.dismiss()
        })
        // Set persists the choice, updates the row text using the same rule as bind, and then
        // flags "format_update".
        btnSet.setOnClickListener(View.OnClickListener {
            CommonFunc.setvalueAgainstKey(context, "unit", chosenUnit)
            if(chosenUnit == "Metric"){
                itemView.findViewById<TextView>(R.id.txtSysVal).text = context.getString(R.string.Celsius)
            }else{
                itemView.findViewById<TextView>(R.id.txtSysVal).text = context.getString(R.string.Fahrenheit)
            }
            // Written as the string "true" for whatever code reads that key.
            CommonFunc.setvalueAgainstKey(context, "format_update" , "true")
            alertDialog.dismiss()
        })
    }


    fun timeFormatPopup(itemView: View){
        // Starts from the stored format, but the else branch below replaces any non-24-hour value
        // with H_12 before Set can run.
        var chosenFormat =  CommonFunc.getstringvaluefromkey(context,"time_format").toString()
        val view: View = LayoutInflater.from(itemView.context).inflate(R.layout.layout_time_format_popup,null,false)
        val btnSet: Button  = view.findViewById(R.id.btnSet)
        val btnCancel: Button  = view.findViewById(R.id.btnCancel)
        val cl_24: ConstraintLayout = view.findViewById(R.id.cl_24h)
        val cl_12: ConstraintLayout = view.findViewById(R.id.cl_12h)
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val alertDialog = builder.create()
        alertDialog.show()

        // Taps store the resource strings H_12 and H_24, not literals, so the stored value follows
        // the app's string resources.
        cl_12.setOnClickListener{
            cl_24?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grey_background))
            cl_12?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.lifegreen))
            chosenFormat = context.getString(R.string.H_12)
        }
        cl_24.setOnClickListener(View.OnClickListener {
            cl_12  ?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grey_background))
            cl_24?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.lifegreen))
            chosenFormat= context.getString(R.string.H_24)
        })
        // Only a stored value equal to H_24 highlights 24-hour. Anything else, including an unset
        // key, highlights 12-hour, which Set then stores.
        if(chosenFormat == context.getString(R.string.H_24)){
            cl_12  ?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grey_background))
            cl_24  .setBackgroundColor(ContextCompat.getColor(view.context, R.color.lifegreen))
        }else{
            cl_24?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grey_background))
            cl_12?.setBackgroundColor(ContextCompat.getColor(view.context, R.color.lifegreen))
            chosenFormat = context.getString(R.string.H_12)
        }
        btnCancel.setOnClickListener(View.OnClickListener{
            alertDialog.dismiss()
        })
        btnSet.setOnClickListener(View.OnClickListener {
            CommonFunc.setvalueAgainstKey(context, "time_format", chosenFormat)
            // The label is chosen by comparing with the literal "12h", not with H_12. Any value
            // not equal to "12h" displays the 24-hour label.
            if(chosenFormat == "12h"){
                itemView.findViewById<TextView>(R.id.txtSysVal).text =  context.getString(R.string.Hour_12)
            }else{
                itemView.findViewById<TextView>(R.id.txtSysVal).text =  context.getString(R.string.Hour_24)
            }
            // Same flag as the unit dialog, so a change of either format sets "format_update".
            CommonFunc.setvalueAgainstKey(context, "format_update", "true")
            alertDialog.dismiss()
        })

    }

}
