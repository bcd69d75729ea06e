/*
 * A menu row like BasicMenu, but with a text label on the right instead of an arrow image,
 * inflated from its own layout. It reads the same tgBasicMenu styleable, including a
 * menu_rightText attribute. The three-argument constructor finds the child views, sets a default
 * rounded background, then applies attributes only when an AttributeSet is present. The getters
 * let callers change the child views after construction.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brirolin.base.ui.design.featured.R

open class BasicMenuTextButton : FrameLayout {
    private val icon: ImageView
    private val name: TextView
    private val desc: TextView
    private val rightText: TextView
    private val root: View

    fun getIcon(): ImageView {
        return icon
    }

    fun getName(): TextView {
        return name
    }

    fun getDesc(): TextView {
        return desc
    }

    fun getRightText(): TextView {
        return rightText
    }

    fun getRoot(): View {
        return root
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Passing this view as parent attaches the layout, so the returned view is this
        // FrameLayout and the lookups search its children.
        val root: View = inflate(context, R.layout.basic_menu_icon_text_s_button, this)
        icon = root.findViewById<ImageView>(R.id.menu_icon)
        name = root.findViewById<TextView>(R.id.menu_name)
        desc = root.findViewById<TextView>(R.id.menu_desc)
        rightText = root.findViewById<TextView>(R.id.menu_right_text)
        this.root = root.findViewById<View>(R.id.menu_root)
        // Set before the attribute checks so code-built rows, which return early at the null
        // check, still get the default background.
        this.root.background = ContextCompat.getDrawable(context, R.drawable.basic_background_filled_round_neutral_10)
        if (attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.tgBasicMenu)
        if (typedArray == null) return
        // With no else branch, a missing or unresolvable menu_background simply keeps the default
        // set above.
        if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_background)) {
            val background = typedArray.getDrawable(R.styleable.tgBasicMenu_menu_background)
            if (background != null) {
                this.root.background = background
            }
        }
        val leftIcon = if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_leftIcon)) typedArray.getDrawable(R.styleable.tgBasicMenu_menu_leftIcon) else null
        // The left icon becomes visible only when a drawable is supplied; otherwise it keeps its
        // layout visibility.
        if (leftIcon != null) {
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(leftIcon)
        }
        // A missing right text becomes an empty string, so the label is always overwritten and
        // shows nothing.
        val rightString = if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_rightText)) typedArray.getString(R.styleable.tgBasicMenu_menu_rightText) as String else ""
        rightText.text = rightString
        val title = if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_title)) typedArray.getString(R.styleable.tgBasicMenu_menu_title) as String else ""
        name.text = title
        val descStr = if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_desc)) typedArray.getString(R.styleable.tgBasicMenu_menu_desc) as String else ""
        // Only a non-empty description is shown; otherwise the description view keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(descStr)) {
            desc.text = descStr
            desc.visibility = View.VISIBLE
        }
        // Must follow every attribute read, since the array may not be used once recycled.
        typedArray.recycle()
    }
}
