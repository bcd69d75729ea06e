/*
 * Shows a list of strings as rows in a RecyclerView and passes a tapped row's string to the
 * onSelected callback. refreshApList replaces the whole list and redraws every row.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R

class WiFiListAdapter : RecyclerView.Adapter<WiFiViewHolder>() {

    private val apList = ArrayList<String>()

    var onSelected: Consumer<String>? = null

    /**
     * A null list leaves the adapter empty. The elements are copied, so later changes to the
     * caller's list do not show until the next refresh.
     */
    fun refreshApList(list: List<String>?) {
        apList.clear()
        if (list != null) {
            apList.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): WiFiViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_scan_ap, viewGroup, false)
        return WiFiViewHolder(view)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onBindViewHolder(viewHolder: WiFiViewHolder, position: Int) {
        val ap = apList[position]
        viewHolder.textView.text = ap
        // The listener captures this row's string when the row is bound and reads onSelected on
        // each click, so a callback assigned later still fires.
        viewHolder.itemView.setOnClickListener {
            onSelected?.accept(ap)
        }
    }

    override fun getItemCount() = apList.size

}
