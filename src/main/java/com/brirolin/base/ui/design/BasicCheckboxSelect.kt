/*
 * Select-style checkbox that keeps the base padding and text colour and changes only the button
 * drawable resource.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet

import com.brirolin.base.ui.design.featured.R

class BasicCheckboxSelect @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasicCheckbox(context, attrs, defStyleAttr) {

    override fun buttonDrawable(): Int =
        R.drawable.basic_checked_button_style_select
}
