/*
 * Holds one list row's view and looks up its ap_name TextView once, so binding reuses it.
 */
package com.brirolin.ai.iot.client.sample.lan

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textView: TextView = view.findViewById(R.id.ap_name)
}
