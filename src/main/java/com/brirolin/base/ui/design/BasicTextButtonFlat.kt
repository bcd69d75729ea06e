/*
 * Declares a flat text-link button whose customize override turns off the shadow and uses the same
 * transparent outlined background for both enabled and disabled states. Only the text color marks
 * the state: brand when enabled, neutral when disabled.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.brirolin.base.ui.design.featured.R

/**
 * 扁平的文本链接按钮
 * 支持 Enable、Disabled
 */
class BasicTextButtonFlat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasicButton(context, attrs, defStyleAttr) {

    /**
     * Unlike the small variants, this override sets no buttonHeight, so this class does not fix
     * the height.
     */
    override fun customize() {
        buttonShowShadow = false
        buttonBackgroundDrawable = context.getDrawable(R.drawable.basic_background_outlined_round_transparent)
        buttonTextColor = ContextCompat.getColor(context, R.color.basic_color_brand_0)
        buttonDisabledBackgroundDrawable = context.getDrawable(R.drawable.basic_background_outlined_round_transparent)
        buttonDisabledTextColor = ContextCompat.getColor(context, R.color.basic_color_neutral_5)
    }
}
