/*
 * A FrameLayout button that inflates a shadow container holding a TextView. It reads its size,
 * text, shadow flag, colours and drawables from tgBasicFilledButton attributes, falling back to
 * resource defaults. Subclasses can adjust these fields in customize() before init applies them to
 * the views. refreshEnableStatus picks the enabled or disabled look at the end of init and on
 * every setEnabled call. Later changes to the public colour or drawable fields show only at the
 * next setEnabled, and later size changes are never applied.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brirolin.base.ui.design.featured.R
import com.brirolin.base.ui.widget.ShadowFrameLayout

open class BasicButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Both views come from the inflated layout, found by their ids.
     */
    private val shadow: ShadowFrameLayout
    private val textView: TextView

    /**
     * Read with getLayoutDimension, so each size is either a pixel size or the negative
     * MATCH_PARENT or WRAP_CONTENT constant.
     */
    var buttonWidth = 0
    var buttonHeight = 0
    var buttonText: String = ""
    var buttonShowShadow: Boolean = false
    /**
     * Applied only while enabled. The disabled state replaces it with 0.
     */
    private var buttonShadowColor = 0

    var buttonTextColor: Int = 0
    var buttonDisabledTextColor: Int = 0
    var buttonBackgroundDrawable: Drawable? = null
    var buttonDisabledBackgroundDrawable: Drawable? = null

    init {
        // Inflating with this view as the root attaches the layout as children. findViewById
        // therefore searches this button.
        val contentView = View.inflate(context, R.layout.basic_filled_button, this)
        shadow = contentView.findViewById(R.id.shadow)
        textView = contentView.findViewById(R.id.text)

        // Uses let rather than ?.let, so this block also runs when attrs is null.
        attrs.let {
            val tab = context.obtainStyledAttributes(it, R.styleable.tgBasicFilledButton)
            tab?.let {
                buttonShadowColor =
                    ContextCompat.getColor(context, R.color.default_tg_shadow_layout_color)

                val defWidth =
                    context.resources.getDimensionPixelSize(R.dimen.basic_button_default_width)
                val defHeight =
                    context.resources.getDimensionPixelSize(R.dimen.basic_button_default_height)
                // A match_parent attribute yields -1 here, which init later compares against
                // MATCH_PARENT.
                buttonWidth =
                    tab.getLayoutDimension(R.styleable.tgBasicFilledButton_filled_width, defWidth)
                buttonHeight =
                    tab.getLayoutDimension(R.styleable.tgBasicFilledButton_filled_height, defHeight)
                buttonShowShadow =
                    tab.getBoolean(R.styleable.tgBasicFilledButton_filled_showShadow, false)

                buttonText = tab.getString(R.styleable.tgBasicFilledButton_filled_text) ?: ""

                buttonBackgroundDrawable =
                    tab.getDrawable(R.styleable.tgBasicFilledButton_filled_backgroundDrawable)
                // A missing attribute leaves null, which is replaced by the bundled brand
                // background.
                if (null == buttonBackgroundDrawable) {
                    buttonBackgroundDrawable =
                        context.getDrawable(R.drawable.basic_background_filled_round_brand_0)
                }
                val colorWhite10 =
                    ContextCompat.getColor(context, R.color.basic_color_neutral_10)
                buttonTextColor =
                    tab.getColor(R.styleable.tgBasicFilledButton_filled_textColor, colorWhite10)

                buttonDisabledBackgroundDrawable =
                    tab.getDrawable(R.styleable.tgBasicFilledButton_filled_disabledBackgroundDrawable)
                if (null == buttonDisabledBackgroundDrawable) {
                    buttonDisabledBackgroundDrawable =
                        context.getDrawable(R.drawable.basic_background_filled_round_neutral_9_5)
                }
                val colorSpecialGrey5 =
                    ContextCompat.getColor(context, R.color.basic_color_neutral_5)
                buttonDisabledTextColor =
                    tab.getColor(R.styleable.tgBasicFilledButton_filled_disabledTextColor, colorSpecialGrey5)

                // Must come after the last read from the TypedArray.
                tab.recycle()
            }
        }

        // Called inside the base constructor, after the attributes are parsed but before they
        // reach the views. An override sees the parsed values, but its own subclass properties are
        // not yet initialised.
        customize()

        textView.text = buttonText
        // Only a MATCH_PARENT width is copied to the shadow container. Any other width leaves the
        // shadow's layout width as inflated.
        if (buttonWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            shadow.layoutParams?.let {
                it.width = buttonWidth
                shadow.layoutParams = it
            }
        }
        // The text view carries the real size and background. Nothing changes if it has no layout
        // params.
        textView.layoutParams?.let {
            it.width = buttonWidth
            it.height = buttonHeight
            textView.layoutParams = it
        }

        refreshEnableStatus()
    }

    open fun customize() {}

    /**
     * Reapplies the colours and drawables so the look follows the new state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        refreshEnableStatus()
    }

    /**
     * Both setters keep buttonText in step with the shown text.
     */
    fun setText(resId: Int) {
        val text = context.getString(resId)
        buttonText = text
        this.textView.text = text
    }

    fun setText(text: String) {
        buttonText = text
        this.textView.text = text
    }

    private fun refreshEnableStatus() {
        if (this.isEnabled) {
            textView.setTextColor(buttonTextColor)
            textView.background = buttonBackgroundDrawable

            // Whether the shadow shows follows buttonShowShadow in both states; only the colour
            // differs.
            shadow.enableShadow(buttonShowShadow)
            shadow.setShadowColor(buttonShadowColor)
        } else {
            textView.setTextColor(buttonDisabledTextColor)
            textView.background = buttonDisabledBackgroundDrawable

            shadow.enableShadow(buttonShowShadow)
            // Colour 0 is fully transparent, which hides the shadow while disabled.
            shadow.setShadowColor(0)
        }
    }
}
