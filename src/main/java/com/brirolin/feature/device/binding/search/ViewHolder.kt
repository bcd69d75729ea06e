/*
 * Exposes the row with its BasicMenuTextButton type, so the adapter needs no cast.
 */
package com.brirolin.feature.device.binding.search

import androidx.recyclerview.widget.RecyclerView
import com.brirolin.base.ui.design.BasicMenuTextButton

class ViewHolder(view: BasicMenuTextButton) : RecyclerView.ViewHolder(view) {
    val menu: BasicMenuTextButton = view
}
