/*
 * Light variant of the s_select checkbox that keeps the base padding but swaps in a lighter text
 * colour and its own drawable.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.brirolin.base.ui.design.featured.R

class BasicCheckboxSelectS_Light @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasicCheckbox(context, attrs, defStyleAttr) {

    /**
     * Runs after BasicCheckbox's init, so this colour replaces the base's
     * neutral_variant_negative_9 text colour.
     */
    init {
        setTextColor(ContextCompat.getColor(context, R.color.basic_color_neutral_10))
    }

    override fun buttonDrawable(): Int = R.drawable.basic_checked_button_style_s_select_light
}
