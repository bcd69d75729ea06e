/*
 * A BasicMenu whose right-hand image works as a select mark, showing an on or off drawable
 * depending on the value passed to setSelected.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brirolin.base.ui.design.featured.R

class BasicMenuTextSelectS : BasicMenu {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Resetting the background here replaces any menu_background given in XML.
        getRoot().background = ContextCompat.getDrawable(context, R.drawable.basic_background_filled_round_neutral_10)
        // Every row starts with the on image, whatever the row's selected state.
        getArrow().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.basic_checked_button_style_s_select_on))
    }

    /**
     * Without a call to super, only the image changes; the view's own selected flag is not
     * updated.
     */
    override fun setSelected(selected: Boolean) {
        if (selected) {
            getArrow().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.basic_checked_button_style_s_select_on))
        } else {
            getArrow().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.basic_checked_button_style_s_select_off))
        }
    }
}
