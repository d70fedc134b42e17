/*
 * Renders troubleshooting help entries and opens a detail screen when one is tapped. Each row gets
 * its title, link and text from the three lists at the same index. A click on the row container
 * shows a short toast with the title and starts the Privacy activity, passing "title" and "url"
 * extras. The holder looks up its four views once, when it is created.
 */
package com.welvibex.wiser.ui.deviceprovision.troubleshoot

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.about.privacy.Privacy

/**
 * Three lists read by the same index. The row count comes from helpTitles, so helpLinks and
 * helpTexts must be at least that long.
 */
class CustomAdapter(
    private val context: Context,
    private val helpTitles: ArrayList<String>,
    private val helpLinks: ArrayList<String>,
    private val helpTexts: ArrayList<String>
) : RecyclerView.Adapter<CustomAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The layout is inflated with the parent's context. The toast and startActivity use the
        // context passed to the constructor.
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.trouble_shoot_row_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = helpTitles[position]
        holder.link.text = helpLinks[position]
        holder.info.text = helpTexts[position]
        // Holders are recycled, so the listener is replaced on every bind and captures that bind's
        // position for the title and url lookups.
        holder.ll_tb.setOnClickListener(View.OnClickListener {
            Toast.makeText(context, helpTitles[position], Toast.LENGTH_SHORT).show()
            val intent = Intent(context, Privacy::class.java)
            intent.putExtra("title", helpTitles[position].toString())
            intent.putExtra("url", helpLinks[position])
            context.startActivity(intent)
        })
    }

    override fun getItemCount(): Int {
        return helpTitles.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView
        var link: TextView
        var info: TextView
        var ll_tb: LinearLayout

        /**
         * The views are found once per holder, so later binds only set text and the listener.
         */
        init {
            name = itemView.findViewById(R.id.tvName)
            link = itemView.findViewById(R.id.tvLink)
            info = itemView.findViewById(R.id.tvInfo)
            ll_tb = itemView.findViewById(R.id.ll_tb)
        }
    }
}
