/*
 * Base checkbox that sets a shared look in its constructor: left padding before the text, a
 * transparent background, vertical centring, clickability, a neutral text colour and a button
 * drawable supplied by the subclass.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.brirolin.base.ui.design.featured.R

abstract class BasicCheckbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    /**
     * Runs after the AppCompatCheckBox constructor, so padding and text colour set in XML are
     * replaced here.
     */
    init {
        // 设置文本和图标之间的小间距（padding）、背景透明、Gravity垂直居中、可点击
        setPadding(checkTextPaddingLeft(), 0, 0, 0)
        setBackgroundColor(Color.TRANSPARENT)
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        // 设置文本颜色
        setTextColor(
            ContextCompat.getColor(context, R.color.basic_color_neutral_variant_negative_9)
        )
        // 设置前景的图标
        buttonDrawable = ContextCompat.getDrawable(context, buttonDrawable())
    }

    /**
     * Called from the base init, so an override must not depend on its own class's properties.
     */
    open fun checkTextPaddingLeft(): Int =
        context.resources.getDimensionPixelSize(R.dimen.basic_switch_drawable_text_padding)

    /**
     * Must return a drawable resource id; it is resolved with ContextCompat during init.
     */
    abstract fun buttonDrawable(): Int
}
