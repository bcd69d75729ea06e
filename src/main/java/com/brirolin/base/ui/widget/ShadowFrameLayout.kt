/*
 * A FrameLayout that paints a shadowed, rounded rectangle over its content area, behind its
 * children. The constructor reads colour, blur radius, corner radius and offset from XML
 * attributes and reserves padding on each chosen side, so the shadow drawn in onDraw spreads into
 * that space. enableShadow and setShadowColor only change state and request a redraw.
 */
package com.brirolin.base.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brirolin.base.ui.widget.featured.R
import kotlin.math.abs

/**
 * Frame that draws a (rounded) shadow behind its content. The shadow takes shadowLimit (plus the
 * dx/dy offset) of padding on each side it is shown on. A color of 0 draws no shadow.
 */
class ShadowFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var shadowEnabled = true
    private var shadowColor: Int
    private val shadowLimit: Float
    private val cornerRadius: Float
    private val dx: Float
    private val dy: Float

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.tgShadowFrameLayout)
        shadowColor = a.getColor(R.styleable.tgShadowFrameLayout_sfl_shadowColor, 0)
        // Default blur radius is 5dp, e.g. 15 px at density 3.
        shadowLimit = a.getDimension(R.styleable.tgShadowFrameLayout_sfl_shadowLimit,
            5 * resources.displayMetrics.density)
        cornerRadius = a.getDimension(R.styleable.tgShadowFrameLayout_sfl_cornerRadius, 0f)
        dx = a.getDimension(R.styleable.tgShadowFrameLayout_sfl_dx, 0f)
        dy = a.getDimension(R.styleable.tgShadowFrameLayout_sfl_dy, 0f)
        // abs because an offset in either direction widens the shadow; limit 15 with dx -4 gives
        // 19 px on the left and right sides.
        val x = (shadowLimit + abs(dx)).toInt()
        val y = (shadowLimit + abs(dy)).toInt()
        setPadding(
            if (a.getBoolean(R.styleable.tgShadowFrameLayout_sfl_leftShow, true)) x else 0,
            if (a.getBoolean(R.styleable.tgShadowFrameLayout_sfl_topShow, true)) y else 0,
            if (a.getBoolean(R.styleable.tgShadowFrameLayout_sfl_rightShow, true)) x else 0,
            if (a.getBoolean(R.styleable.tgShadowFrameLayout_sfl_bottomShow, true)) y else 0
        )
        a.recycle()
        // A ViewGroup skips onDraw by default; this makes onDraw run so the shadow is drawn.
        setWillNotDraw(false)
        // Shadow layers on shapes are drawn in software only.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun enableShadow(enable: Boolean) {
        shadowEnabled = enable
        invalidate()
    }

    fun setShadowColor(color: Int) {
        shadowColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Padding stays reserved when the shadow is off or the colour is 0; only the drawing
        // stops.
        if (!shadowEnabled || shadowColor == 0) return
        // The rectangle is the area inside the padding; the blur and the dx/dy offset spill out
        // from it into the padding.
        rect.set(paddingLeft.toFloat(), paddingTop.toFloat(),
            (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
        // The rectangle is filled with the shadow colour itself; children are drawn afterwards, on
        // top of it.
        paint.color = shadowColor
        paint.setShadowLayer(shadowLimit, dx, dy, shadowColor)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }
}
