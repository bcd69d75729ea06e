/*
 * A top navigation bar that inflates a left icon, right icon and title layout into itself and
 * fills it from the tgBasicNavigationPageTop XML attributes. All constructors end in the
 * three-argument one, which finds the child views and, only when an AttributeSet is given, sets
 * icons and the title. The getters return the child views so callers can attach click handlers or
 * change them after construction.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brirolin.base.ui.design.featured.R

class BasicNavigationPageTop : FrameLayout {
    private val left: ImageView
    private val right: ImageView
    private val title: TextView

    // View already declares getLeft()/getRight(), hence the suffixed names
    fun getLeft_2(): ImageView {
        return left
    }

    fun getRight_2(): ImageView {
        return right
    }

    fun getTitle(): TextView {
        return title
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // With this view as parent the layout is attached, and the returned view is this
        // FrameLayout, so the lookups search its children.
        val root: View = inflate(context, R.layout.basic_navigation_page_top, this)
        left = root.findViewById<ImageView>(R.id.navigation_left)
        right = root.findViewById<ImageView>(R.id.navigation_right)
        title = root.findViewById<TextView>(R.id.navigation_title)
        // Bars created in code have no attributes, so icons and title keep what the layout
        // defines.
        if (attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.tgBasicNavigationPageTop)
        if (typedArray == null) return
        val leftIcon = if (typedArray.hasValue(R.styleable.tgBasicNavigationPageTop_navigation_leftIcon)) typedArray.getDrawable(R.styleable.tgBasicNavigationPageTop_navigation_leftIcon) else null
        // Each icon is made visible only when its drawable is supplied; otherwise it keeps its
        // layout visibility.
        if (leftIcon != null) {
            left.visibility = View.VISIBLE
            left.setImageDrawable(leftIcon)
        }
        val rightIcon = if (typedArray.hasValue(R.styleable.tgBasicNavigationPageTop_navigation_rightIcon)) typedArray.getDrawable(R.styleable.tgBasicNavigationPageTop_navigation_rightIcon) else null
        if (rightIcon != null) {
            right.visibility = View.VISIBLE
            right.setImageDrawable(rightIcon)
        }
        // A missing title attribute gives an empty string, so the title is cleared rather than
        // left at the layout text.
        val titleStr = if (typedArray.hasValue(R.styleable.tgBasicNavigationPageTop_navigation_title)) typedArray.getString(R.styleable.tgBasicNavigationPageTop_navigation_title) as String else ""
        title.text = titleStr
        // Recycling comes after the final read; the array cannot be used afterwards.
        typedArray.recycle()
    }
}
