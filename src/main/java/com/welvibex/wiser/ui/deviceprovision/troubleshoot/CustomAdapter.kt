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
 * Three lists read by the same index. The row count comes from personNames, so url_link and
 * mobileNumbers must be at least that long.
 */
class CustomAdapter(
    private val context: Context,
    private val personNames: ArrayList<String>,
    private val url_link: ArrayList<String>,
    private val mobileNumbers: ArrayList<String>
) : RecyclerView.Adapter<CustomAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.trouble_shoot_row_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = personNames[position]
        holder.url_link.text = url_link[position]
        holder.info.text = mobileNumbers[position]
        // The listener captures this bind's position. A rebind replaces it, so a recycled row
        // always opens its current entry.
        holder.ll_tb.setOnClickListener(View.OnClickListener {
            Toast.makeText(context, personNames[position], Toast.LENGTH_SHORT).show()
            // Privacy receives the row's name as "title" and its link as "url".
            val intent = Intent(context, Privacy::class.java)
            intent.putExtra("title", personNames[position].toString())
            intent.putExtra("url", url_link[position])
            context.startActivity(intent)
        })
    }

    override fun getItemCount(): Int {
        return personNames.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView
        var url_link: TextView
        var info: TextView
        var ll_tb: LinearLayout

        init {
            name = itemView.findViewById(R.id.tvName)
            url_link = itemView.findViewById(R.id.tvLink)
            info = itemView.findViewById(R.id.tvInfo)
            ll_tb = itemView.findViewById(R.id.ll_tb)
        }
    }
}
