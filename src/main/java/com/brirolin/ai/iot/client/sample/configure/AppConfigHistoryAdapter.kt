/*
 * updateItems replaces the whole list and redraws every row. Each bind writes a three-line text of
 * name, APP ID, and package with env, and sets a click listener that passes that row's
 * configuration to onSelected.
 */
package com.brirolin.ai.iot.client.sample.configure

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.databinding.ItemAppConfigHistoryBinding

/**
 * Rows of the configuration history; a tap hands the row's configuration to onSelected.
 */
class AppConfigHistoryAdapter(
    private val onSelected: (AppConfig) -> Unit
) : RecyclerView.Adapter<AppConfigHistoryAdapter.Holder>() {
    private val items = ArrayList<AppConfig>()

    class Holder(val binding: ItemAppConfigHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Items are copied into the adapter's own list, so later changes to the caller's list do not
     * show until the next call.
     */
    fun updateItems(items: List<AppConfig>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // attachToParent is false because RecyclerView attaches the row view itself.
        return Holder(ItemAppConfigHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val config = items[position]
        holder.binding.configText.text =
            "${config.appName}\nAPP ID: ${config.appId}\n${config.packageName}  env: ${config.env}"
        // The listener captures the configuration bound now, not the position, so a tap reports
        // the row as drawn.
        holder.itemView.setOnClickListener { onSelected(config) }
    }

    override fun getItemCount(): Int = items.size
}
