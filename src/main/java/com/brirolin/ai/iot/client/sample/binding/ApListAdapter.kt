/*
 * Shows access point names in a RecyclerView and reports the one the user taps. refreshApList
 * replaces the whole backing list, and each bound row gets a click listener that passes its name
 * to onSelected.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R

class ApListAdapter : RecyclerView.Adapter<ViewHolder>() {
    private val apList = ArrayList<String>()
    var onSelected: Consumer<String>? = null
    
    /**
     * A null argument still clears the old names, so the list ends up empty. Because all the data
     * is replaced at once, a full notifyDataSetChanged is used rather than per-item notifications.
     */
    fun refreshApList(apList: List<String>?) {
        this.apList.clear()
        if (apList != null) {
            this.apList.addAll(apList)
        }
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_scan_ap, viewGroup, false)
        return ViewHolder(view)
    }
    
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val ap = apList[position]
        viewHolder.textView.text = ap
        // The listener captures the name string, not the position, so a tap reports the name bound
        // at that moment, and nothing happens while onSelected is unset.
        viewHolder.itemView.setOnClickListener {
            if (onSelected != null) {
                onSelected!!.accept(ap)
            }
        }
    }
    
    override fun getItemCount(): Int {
        return apList.size
    }
}
