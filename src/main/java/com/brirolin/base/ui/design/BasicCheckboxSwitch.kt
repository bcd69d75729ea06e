/*
 * Subclass of BasicCheckbox whose only change is that buttonDrawable returns a switch-style
 * drawable resource in place of the base class's drawable.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import com.brirolin.base.ui.design.featured.R

class BasicCheckboxSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BasicCheckbox(context, attrs, defStyleAttr) {

    override fun buttonDrawable(): Int {
        return R.drawable.basic_checked_button_style_switch
    }

}
