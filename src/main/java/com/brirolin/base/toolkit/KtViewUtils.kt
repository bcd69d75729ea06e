/*
 * View helpers for visibility, click handling and status-bar padding.
 */
package com.brirolin.base.toolkit

import android.view.View

//<editor-fold desc="base">
fun View.gone() {
    // GONE also frees the view's layout space, while INVISIBLE keeps it.
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun View.onClicked(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}

fun View.paddingStatusBar() {
    // Replaces all four paddings, so left, right and bottom become 0.
    setPadding(0, StatusBarUtil.getStatusBarHeight(), 0, 0)
}
//</editor-fold>
