/*
 * A non-cancelable dialog showing a progress indicator and an optional message from the
 * basic_dialogs_loading layout. setMessage reveals the text view and fills it; the resource
 * overload resolves the string and delegates to the String version.
 */
package com.brirolin.base.ui.design

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.brirolin.base.ui.design.featured.R

/**
 * BasicDialogLoading
 *
 * Contain one ProgressBar and one TextView.
 *
 */
class BasicDialogLoading(context: Context) : Dialog(context, R.style.basicDialogsStyle) {

    private val text: TextView
    private val progress: ProgressBar

    init {
        setContentView(R.layout.basic_dialogs_loading)
        text = findViewById(R.id.text)
        progress = findViewById(R.id.progress)

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back press and outside taps cannot close it, so the caller must dismiss it when the work
        // ends.
        setCancelable(false)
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
