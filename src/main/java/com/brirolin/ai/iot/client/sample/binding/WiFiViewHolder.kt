/*
 * Caches the ap_name text view of a row that WiFiListAdapter inflates, and the adapter writes each
 * entry's string into it.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R

class WiFiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textView: TextView = view.findViewById(R.id.ap_name)
}
