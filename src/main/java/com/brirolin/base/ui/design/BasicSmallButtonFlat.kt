/*
 * A BasicButton style with a smaller default height, filled brand background and light text, using
 * a neutral filled background and grey text when disabled.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brirolin.base.ui.design.featured.R

class BasicSmallButtonFlat : BasicButton {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun customize() {
        // getDimensionPixelSize converts the resource to whole pixels for the current density, for
        // example 32dp on a density-2.0 screen gives 64.
        buttonHeight = context.resources.getDimensionPixelSize(R.dimen.basic_small_button_default_height)
        buttonBackgroundDrawable = context.getDrawable(R.drawable.basic_background_filled_round_brand_0)
        buttonTextColor = ContextCompat.getColor(context, R.color.basic_color_neutral_10)
        buttonDisabledBackgroundDrawable = context.getDrawable(R.drawable.basic_background_filled_round_neutral_9_5)
        buttonDisabledTextColor = ContextCompat.getColor(context, R.color.basic_color_neutral_5)
    }
}
