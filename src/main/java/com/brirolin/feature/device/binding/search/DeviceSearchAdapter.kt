/*
 * Shows searched devices as BasicMenuTextButton rows. refresh replaces the data set, and each
 * bound row passes a tap, with its SearchedDevice, to the OnSearchedDeviceSelected listener.
 */
package com.brirolin.feature.device.binding.search

import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicMenuTextButton
import com.brirolin.feature.device.binding.R

class DeviceSearchAdapter(private val listener: OnSearchedDeviceSelected) : RecyclerView.Adapter<ViewHolder>() {

    private val dataSet = arrayListOf<SearchedDevice>()

    /**
     * A null list clears all rows. notifyDataSetChanged redraws every row, since no per-item diff
     * is made.
     */
    fun refresh(ret: List<SearchedDevice>?) {
        dataSet.clear()
        if (ret != null) {
            dataSet.addAll(ret)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val context = viewGroup.context
        // Each row is built in code rather than inflated from a layout.
        val view = BasicMenuTextButton(context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val data = dataSet[position]
        val context = viewHolder.itemView.context

        viewHolder.menu.getRightText().text = context.getString(R.string.setting_connect_wifi)

        // With a name, the name is the title and the identity is the description. Otherwise the
        // identity is the title and the description is hidden. Both branches set visibility
        // because rows are recycled.
        if (!TextUtils.isEmpty(data.name)) {
            viewHolder.menu.getName().text = data.name
            viewHolder.menu.getDesc().visible()
            viewHolder.menu.getDesc().text = data.identity
        } else {
            viewHolder.menu.getDesc().gone()
            viewHolder.menu.getName().text = data.identity
        }

        // Set again on every bind, so a recycled row reports its current data.
        viewHolder.itemView.onClicked {
            listener.onSelected(data)
        }

        // VERTICAL_MARGIN is 10 dp, converted to pixels for the bottom margin between rows.
        val margin = DimenUtil.dp2px(context, VERTICAL_MARGIN)

        var params: RecyclerView.LayoutParams? = null

        val layoutParams = viewHolder.itemView.layoutParams
        // Existing params are reused and must be RecyclerView.LayoutParams for the cast. When
        // there are none, new WRAP_CONTENT params carry the same margin.
        if (layoutParams != null) {
            params = layoutParams as RecyclerView.LayoutParams
            params.bottomMargin = margin
            viewHolder.itemView.layoutParams = params
        }

        if (params == null) {
            viewHolder.itemView.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = margin
            }
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    private companion object {
        @Deprecated("")
        private const val VERTICAL_MARGIN = 10.0f
    }
}
