/*
 * A reusable menu row that inflates an icon, title, description and arrow layout into itself and
 * fills it from the tgBasicMenu XML attributes. The one- and two-argument constructors delegate to
 * the three-argument one, which finds the child views, sets a default rounded background and
 * applies attributes only when an AttributeSet is given. The getters expose the child views so
 * callers and subclasses can restyle them after construction. Subclass constructor bodies run
 * after this setup, so anything they set replaces the attribute values.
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

open class BasicMenu : FrameLayout {
    private val icon: ImageView
    private val name: TextView
    private val desc: TextView
    private val arrow: ImageView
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

    fun getArrow(): ImageView {
        return arrow
    }

    fun getRoot(): View {
        return root
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // With this view passed as parent, the layout is attached and the returned view is this
        // FrameLayout, so the lookups below search its descendants.
        val root: View = inflate(context, R.layout.basic_menu_icon_text_arrow, this)
        icon = root.findViewById<ImageView>(R.id.menu_icon)
        name = root.findViewById<TextView>(R.id.menu_name)
        desc = root.findViewById<TextView>(R.id.menu_desc)
        arrow = root.findViewById<ImageView>(R.id.menu_arrow)
        this.root = root.findViewById<View>(R.id.menu_root)
        // The default background is set before reading attributes so rows built in code, which
        // return at the null check below, still get it.
        this.root.background = ContextCompat.getDrawable(context, R.drawable.basic_background_filled_round_neutral_10)
        if (attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.tgBasicMenu)
        if (typedArray == null) return
        // A menu_background that is present but resolves to no drawable keeps the default set
        // above.
        if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_background)) {
            val background = typedArray.getDrawable(R.styleable.tgBasicMenu_menu_background)
            if (background != null) {
                this.root.background = background
            }
        } else {
            this.root.background = ContextCompat.getDrawable(context, R.drawable.basic_background_filled_round_neutral_10)
        }
        val leftIcon = if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_leftIcon)) typedArray.getDrawable(R.styleable.tgBasicMenu_menu_leftIcon) else null
        // The icon is made visible only when a drawable is supplied; otherwise its visibility
        // stays as the layout defines it.
        if (leftIcon != null) {
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(leftIcon)
        }
        val rightIcon = if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_rightIcon)) typedArray.getDrawable(R.styleable.tgBasicMenu_menu_rightIcon) else null
        if (rightIcon != null) {
            arrow.visibility = View.VISIBLE
            arrow.setImageDrawable(rightIcon)
        }
        // A missing title gives an empty string, so the layout's placeholder text is always
        // replaced.
        val title = if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_title)) typedArray.getString(R.styleable.tgBasicMenu_menu_title) as String else ""
        name.text = title
        val descStr = if (typedArray.hasValue(R.styleable.tgBasicMenu_menu_desc)) typedArray.getString(R.styleable.tgBasicMenu_menu_desc) as String else ""
        // An empty or missing description leaves the description view at its layout visibility.
        if (!TextUtils.isEmpty(descStr)) {
            desc.text = descStr
            desc.visibility = View.VISIBLE
        }
        // Recycling must come after the last attribute read, since the array cannot be used
        // afterwards.
        typedArray.recycle()
    }
}
