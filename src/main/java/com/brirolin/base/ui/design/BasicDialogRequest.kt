package com.brirolin.base.ui.design

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.brirolin.base.image.load.load
import com.brirolin.base.ui.design.featured.R

/**
 * BasicDialogRequest
 *
 * Contain two TextView, one ImageView, two BasicButton.
 *
 */
class BasicDialogRequest(context: Context) : Dialog(context, R.style.basicDialogsStyle) {

    private val title: TextView
    private val desc: TextView
    private val icon: ImageView
    private val turnOff: ImageView
    private val positive: BasicButton
    private val negative: BasicButton

    /**
     * Title, message, icon and button texts show only once their setters are called. Every button,
     * including turnOff, only dismisses until a click action is set.
     */
    init {
        setContentView(R.layout.basic_dialogs_request)
        title = findViewById(R.id.title)
        desc = findViewById(R.id.desc)
        icon = findViewById(R.id.icon)
        turnOff = findViewById(R.id.turn_off)
        positive = findViewById(R.id.positive)
        negative = findViewById(R.id.negative)

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        positive.setOnClickListener {
            dismiss()
        }

        negative.setOnClickListener {
            dismiss()
        }

        turnOff.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Set turn off visible
     * @param visible Boolean
     */
    fun setTurnOffVisible(visible: Boolean) {
        // GONE also removes the space the close icon would take.
        turnOff.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Set icon
     * @param drawableResId Int
     */
    fun setIcon(@DrawableRes drawableResId: Int) {
        icon.visibility = View.VISIBLE
        icon.setImageDrawable(ContextCompat.getDrawable(context, drawableResId))
    }

    /**
     * Set icon
     * @param drawable Drawable
     */
    fun setIcon(drawable: Drawable) {
        icon.visibility = View.VISIBLE
        icon.setImageDrawable(drawable)
    }

    /**
     * Set icon
     * @param url String
     */
    fun setIcon(url: String) {
        // Made visible before loading, so the view shows even while the image is still loading.
        icon.visibility = View.VISIBLE
        icon.load(url)
    }

    /**
     * Set title
     * @param resId Int
     */
    override fun setTitle(@StringRes resId: Int) {
        val string = context.getString(resId)
        setTitle(string)
    }

    /**
     * Set title
     * @param msg CharSequence
     */
    override fun setTitle(msg: CharSequence) {
        title.visibility = View.VISIBLE
        title.text = msg
    }

    /**
     * Set message text
     * @param resId Int
     */
    fun setMessage(@StringRes resId: Int) {
        val string = context.getString(resId)
        setMessage(string)
    }

    /**
     * Set message text
     * @param msg String
     */
    fun setMessage(msg: String) {
        desc.visibility = View.VISIBLE
        desc.text = msg
    }

    /**
     * Set message text
     * @param msg CharSequence
     */
    fun setMessage(msg: CharSequence) {
        desc.visibility = View.VISIBLE
        desc.text = msg
    }

    /**
     * Set positive text
     * @param resId Int
     */
    fun setPositiveText(@StringRes resId: Int) {
        val string = context.getString(resId)
        setPositiveText(string)
    }

    /**
     * Set positive text
     * @param msg String
     */
    fun setPositiveText(msg: String) {
        positive.visibility = View.VISIBLE
        positive.setText(msg)
    }

    /**
     * Set negative text
     * @param resId Int
     */
    fun setNegativeText(@StringRes resId: Int) {
        val string = context.getString(resId)
        setNegativeText(string)
    }

    /**
     * Set negative text
     * @param msg String
     */
    fun setNegativeText(msg: String) {
        negative.visibility = View.VISIBLE
        negative.setText(msg)
    }

    /**
     * Set positive clicked
     * @param action Function1<View, Unit>
     */
    fun setPositiveOnClicked(action: (View) -> Unit) {
        // Replaces the default dismiss-only listener. The action runs first, then the dialog is
        // dismissed.
        positive.setOnClickListener {
            action.invoke(it)
            dismiss()
        }
    }

    /**
     * Set negative clicked
     * @param action Function1<View, Unit>
     */
    fun setNegativeOnClicked(action: (View) -> Unit) {
        // Replaces the default dismiss-only listener. The action runs first, then the dialog is
        // dismissed.
        negative.setOnClickListener {
            action.invoke(it)
            dismiss()
        }
    }

}
