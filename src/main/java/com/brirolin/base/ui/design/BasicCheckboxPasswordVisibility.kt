/*
 * Password-visibility checkbox that keeps the base styling but drops the gap before its text and
 * uses its own checked-state drawable.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet

import com.brirolin.base.ui.design.featured.R

class BasicCheckboxPasswordVisibility @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasicCheckbox(context, attrs, defStyleAttr) {

    /**
     * Zero replaces the dimension-based left padding applied in the base init.
     */
    override fun checkTextPaddingLeft(): Int = 0

    override fun buttonDrawable(): Int =
        R.drawable.basic_checked_button_style_password_visibility
}
