/*
 * Shows a list of BindingDeviceGroup entries as BasicMenu rows in a RecyclerView, filling each
 * row's name, optional description and optional icon. A row click is handed to that entry's launch
 * with the clicked view's context. The background and bottom margin depend on the row's position
 * and the independentBackground flag. Rows are either separate rounded cards with spacing, or one
 * joined block that is rounded only at its top and bottom.
 */
package com.brirolin.feature.device.binding.type

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.base.image.load.load
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicMenu
import com.brirolin.feature.device.binding.R

class DeviceGroupAdapter(private val dataSet: List<BindingDeviceGroup>, private val independentBackground: Boolean) :
    RecyclerView.Adapter<DeviceGroupAdapter.ViewHolder>() {

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    class ViewHolder(view: BasicMenu) : RecyclerView.ViewHolder(view) {
        val menu = view

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val context = viewGroup.context

        val view = BasicMenu(context)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val data = dataSet[position]

        viewHolder.menu.getName().text = data.name

        // isEmpty treats null and an empty string alike. The visible() call in the other branch
        // matters because a recycled row may have been hidden by an earlier bind.
        if (TextUtils.isEmpty(data.desc)) {
            viewHolder.menu.getDesc().gone()
        } else {
            viewHolder.menu.getDesc().visible()

            viewHolder.menu.getDesc().text = data.desc
        }

        if (TextUtils.isEmpty(data.icon)) {
            viewHolder.menu.getIcon().gone()
        } else {
            viewHolder.menu.getIcon().visible()
            viewHolder.menu.getIcon().load(data.icon)
        }

        val context = viewHolder.itemView.context


        // For example, with the flag false and three items, position 0 gets the top-rounded
        // background, 1 the plain rectangle and 2 the bottom-rounded one. A single item is fully
        // rounded, as in the card case.
        viewHolder.itemView.background = if (independentBackground || itemCount == 1) {
            drawable(context, R.drawable.basic_background_filled_round_neutral_10)
        } else if (position == 0) {
            drawable(context, R.drawable.basic_background_filled_round_top_neutral_10)
        } else if (position == itemCount - 1) {
            drawable(context, R.drawable.basic_background_filled_round_bottom_neutral_10)
        } else
            drawable(context, R.drawable.basic_background_filled_rect_neutral_10)

        // The margin is set on every bind, zero included, so a recycled view keeps no margin from
        // a previous row.
        val margin = if (independentBackground || itemCount == 1) DimenUtil.dp2px(context, 10f) else 0


        var params: RecyclerView.LayoutParams? = viewHolder.itemView.layoutParams?.let {
            val p = it as RecyclerView.LayoutParams
            p.bottomMargin = margin
            viewHolder.itemView.layoutParams = p
            p
        }

        // A BasicMenu built in code may not have layout params yet, so wrap-content params are
        // created here.
        if (params == null) {
            params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

            params.bottomMargin = margin

            viewHolder.itemView.layoutParams = params
        }

        viewHolder.itemView.onClicked {
            data.launch(it.context)
        }
    }

    private fun drawable(context: Context, resId: Int): Drawable? {
        return ContextCompat.getDrawable(context, resId)
    }

    override fun getItemCount() = dataSet.size

}
