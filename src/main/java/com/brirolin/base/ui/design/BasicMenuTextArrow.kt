/*
 * A BasicMenu that, once the parent constructor has applied the XML attributes, swaps the arrow
 * image for the fixed next-arrow drawable.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brirolin.base.ui.design.featured.R

class BasicMenuTextArrow : BasicMenu {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Because this runs after the parent constructor, any menu_rightIcon attribute is
        // overwritten; arrow visibility is left unchanged.
        getArrow().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.basic_icon_arrow_next_s))
    }
}
