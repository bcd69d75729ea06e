/*
 * Shows a list of names in a RecyclerView where only one row can be checked. `refresh` replaces
 * the backing list and rebinds every row. `onBindViewHolder` styles each row by its position and
 * checks only the row at `selectedIndex`. Tapping a row stores its index, rebinds all rows and
 * then reports the name to the listener.
 */
package com.brirolin.feature.device.binding.result

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.brirolin.feature.device.binding.R

internal class NameListAdapter(private val listener: OnItemSelectedListener) : RecyclerView.Adapter<NameListAdapter.ViewHolder>() {

    private val dataSet = mutableListOf<String>()
    /**
     * A value of -1 means no row is checked. `refresh` does not reset it, so after a new list
     * arrives the row at the same position stays checked.
     */
    private var selectedIndex: Int = -1

    interface OnItemSelectedListener {
        fun onSelected(name: String)
    }

    /**
     * Passing null leaves the list empty. Every row is rebound because positions, corner shapes
     * and dividers may all change.
     */
    fun refresh(ret: List<String>?) {
        dataSet.clear()
        ret?.let { dataSet.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_device_binding_name_builtin, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, index: Int) {
        val name = dataSet[index]
        val context = viewHolder.name.context
        viewHolder.name.text = name

        // The first row gets rounded top corners, the last row rounded bottom corners and the rows
        // between get square corners. With a single item, index 0 matches first, so that row gets
        // only the top shape.
        viewHolder.itemView.background = when (index) {
            0 -> drawable(context, R.drawable.basic_background_filled_round_top_neutral_10)
            itemCount - 1 -> drawable(context, R.drawable.basic_background_filled_round_bottom_neutral_10)
            else -> drawable(context, R.drawable.basic_background_filled_rect_neutral_10)
        }

        // The last row hides its divider, so no line is drawn below the list.
        if (index == itemCount - 1) {
            viewHolder.line.gone()
        } else {
            viewHolder.line.visible()
        }

        // The checkbox ignores direct taps, so its state comes only from `selectedIndex`, which
        // the row click sets.
        viewHolder.checked.isClickable = false
        viewHolder.checked.isChecked = (index == selectedIndex)
        // Rebinding every row is needed so the previously checked row is unchecked. The listener
        // runs after the rebind has been requested.
        viewHolder.itemView.onClicked {
            selectedIndex = index
            notifyDataSetChanged()
            listener.onSelected(name)
        }
    }

    override fun getItemCount() = dataSet.size

    private fun drawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val line: View = view.findViewById(R.id.split_line)
        val checked: CheckBox = view.findViewById(R.id.checked)
    }
}
