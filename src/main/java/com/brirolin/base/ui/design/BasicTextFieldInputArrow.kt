/*
 * Makes the base input field always show a next-arrow icon on the right. This init runs after the
 * base init, so the arrow replaces any input_rightIcon given in XML and forces the icon to be
 * visible.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.brirolin.base.ui.design.featured.R

/**
 * 右侧带箭头图标的输入框
 * @see BasicTextFieldInput 输入框的基础样式
 */
class BasicTextFieldInputArrow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasicTextFieldInput(context, attrs, defStyleAttr) {

    init {
        right.visibility = View.VISIBLE
        right.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.basic_icon_arrow_next_s
            )
        )
    }
}
