/*
 * Declares the secondary small button style, which swaps the shadow variant's colors: a neutral
 * rounded fill with brand-colored text, and no shadow. Its height and its disabled fill and text
 * color come from the same resources as BasicSmallButtonFlatShadow.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.brirolin.base.ui.design.featured.R

/**
 * 尺寸为Small辅助按钮样式，高度取自basic_small_button_default_height。
 */
class BasicSmallButtonSub @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasicButton(context, attrs, defStyleAttr) {

    override fun customize() {
        buttonShowShadow = false
        buttonHeight = context.resources.getDimensionPixelSize(R.dimen.basic_small_button_default_height)
        buttonBackgroundDrawable = context.getDrawable(R.drawable.basic_background_filled_round_neutral_10)
        buttonTextColor = ContextCompat.getColor(context, R.color.basic_color_brand_0)
        // Because the disabled look matches the shadow variant, a disabled button no longer shows
        // which of the two styles it uses.
        buttonDisabledBackgroundDrawable = context.getDrawable(R.drawable.basic_background_filled_round_neutral_9_5)
        buttonDisabledTextColor = ContextCompat.getColor(context, R.color.basic_color_neutral_5)
    }
}
