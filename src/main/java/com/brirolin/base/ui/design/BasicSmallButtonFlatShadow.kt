/*
 * Declares a small button style whose customize override sets the inherited BasicButton
 * properties: a shadow, a fixed small height, a brand-colored rounded fill with neutral text, and
 * a separate neutral fill and muted text color for the disabled state.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.brirolin.base.ui.design.featured.R

/**
 * 尺寸为Small阴影按钮样式，高度取自basic_small_button_default_height。
 */
class BasicSmallButtonFlatShadow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasicButton(context, attrs, defStyleAttr) {

    override fun customize() {
        buttonShowShadow = true
        // The dimen resource is resolved to whole pixels, so the height follows the screen
        // density.
        buttonHeight = context.resources.getDimensionPixelSize(R.dimen.basic_small_button_default_height)
        buttonBackgroundDrawable = context.getDrawable(R.drawable.basic_background_filled_round_brand_0)
        buttonTextColor = ContextCompat.getColor(context, R.color.basic_color_neutral_10)
        buttonDisabledBackgroundDrawable = context.getDrawable(R.drawable.basic_background_filled_round_neutral_9_5)
        buttonDisabledTextColor = ContextCompat.getColor(context, R.color.basic_color_neutral_5)
    }
}
