/*
 * The same loading dialog shown as a bottom bar: the layout is inflated by hand so its root view
 * can be widened to the screen width, and the window is pinned to the bottom edge. setMessage
 * works as in the centered variant, revealing the text view before setting its text.
 */
package com.brirolin.base.ui.design

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.brirolin.base.ui.design.featured.R

/**
 * BasicDialogLoadingBottom
 *
 * Contain one ProgressBar and one TextView.
 *
 */
class BasicDialogLoadingBottom(context: Context) : Dialog(context, R.style.basicDialogsStyle) {

    private val text: TextView
    private val progress: ProgressBar

    init {
        // Inflated separately rather than by resource id so the root view is kept for resizing
        // below.
        val contentView = LayoutInflater.from(context).inflate(R.layout.basic_dialogs_bottom_loading, null)
        setContentView(contentView)

        text = findViewById(R.id.text)
        progress = findViewById(R.id.progress)

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        // setContentView has attached the view with layout params, so they can be read here; the
        // width becomes the full display width in pixels, e.g. 1080 on a 1080-pixel-wide screen.
        val layoutParams = contentView.layoutParams
        layoutParams.width = contentView.resources.getDisplayMetrics().widthPixels
        contentView.layoutParams = layoutParams
        window!!.setGravity(Gravity.BOTTOM)
    }

    /**
     * Set message text
     * @param resId Int
     */
    fun setMessage(@StringRes resId: Int) {
        val string = context.getString(resId)
        setMessage(string)
    }

    /**
     * Set message text
     * @param msg String
     */
    fun setMessage(msg: String) {
        text.visibility = View.VISIBLE
        text.text = msg
    }

}
