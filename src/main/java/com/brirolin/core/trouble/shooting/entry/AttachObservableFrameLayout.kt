/*
 * FrameLayout that reports window attachment to an optional listener, passing true after attach
 * and false after detach. Each super call runs first, so the listener sees the view already
 * attached or detached.
 */
package com.brirolin.core.trouble.shooting.entry

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.core.util.Consumer

class AttachObservableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var attachmentListener: Consumer<Boolean>? = null
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachmentListener?.accept(true)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachmentListener?.accept(false)
    }
}
