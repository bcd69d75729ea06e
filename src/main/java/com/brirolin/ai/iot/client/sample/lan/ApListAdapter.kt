/*
 * Keeps a list of access point names for a RecyclerView. Each name is shown in a row inflated from
 * item_scan_ap, and tapping a row passes that row's name to onSelected.
 */
package com.brirolin.ai.iot.client.sample.lan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R

class ApListAdapter : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Receives the name of the tapped row. While this is null, taps do nothing.
     */
    var onSelected: Consumer<String>? = null

    private val apList: MutableList<String> = ArrayList()

    /**
     * Replaces the whole list, and a null argument leaves it empty. notifyDataSetChanged redraws
     * every row because no narrower change is reported.
     */
    fun refreshApList(list: List<String>?) {
        apList.clear()
        if (list != null) {
            apList.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_scan_ap, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val apName: String = apList.get(position)
        viewHolder.textView.setText(apName)
        viewHolder.itemView.setOnClickListener({ v: View? ->
            if (onSelected != null) {
                onSelected!!.accept(apName)
            }
        })
    }

    override fun getItemCount(): Int {
        return apList.size
    }
}
