/*
 * Shows a list of SSID strings in a RecyclerView and reports which one the user tapped. refresh
 * replaces the whole data set and redraws every row. Each bound row displays its string and
 * forwards a tap on the row to the listener given at construction.
 */
package com.brirolin.feature.device.binding.wifi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brirolin.base.toolkit.onClicked
import com.brirolin.feature.device.binding.R

internal class NearbyWiFiListAdapter(private val listener:OnNearbyWiFiSelectedListener) : RecyclerView.Adapter<NearbyWiFiListAdapter.ViewHolder>() {
    private val dataSet = mutableListOf<String>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
    }

    /**
     * A null argument leaves the list empty, and notifyDataSetChanged redraws all rows rather than
     * animating individual changes.
     */
    fun refresh(ret: MutableList<String>?) {
        dataSet.clear()
        if(ret != null) {
            dataSet.addAll(ret)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_device_binding_nearby_wifi, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val data = dataSet[position]
        viewHolder.name.text = data
        // A recycled view gets a new click handler on every bind, so a tap always reports the
        // string currently shown in that row.
        viewHolder.itemView.onClicked{
            listener.onSelected(data)
        }
    }

    override fun getItemCount() = dataSet.size

    interface OnNearbyWiFiSelectedListener {
        fun onSelected(wifiSSID : String)
    }
}
