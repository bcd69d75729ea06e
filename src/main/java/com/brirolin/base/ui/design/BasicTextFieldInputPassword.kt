/*
 * Turns the base input field into a password field whose right icon toggles whether the text is
 * masked. passwordShow holds the state. Both the icon click and updatePasswordVisible change it
 * and then call updatePasswordStatusInternal, which sets the matching icon and transformation
 * method together. The field starts masked.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.brirolin.base.ui.design.featured.R

/**
 * 密码输入框，布局文件为basic_text_field_input.xml
 * @see BasicTextFieldInput 输入框的基础样式
 */
class BasicTextFieldInputPassword @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasicTextFieldInput(context, attrs, defStyleAttr) {
    private var passwordShow = false

    init {
        edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        right.visibility = View.VISIBLE
        // Each tap flips the stored state, so the icon switches between the visible-on and
        // visible-off drawables.
        right.setOnClickListener {
            passwordShow = !passwordShow
            updatePasswordStatusInternal()
        }
        // 默认状态
        updatePasswordVisible(false)
    }

    private fun updatePasswordStatusInternal() {
        if (passwordShow) {
            right.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.basic_checked_button_style_password_visible_on
                )
            )
            edit.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            right.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.basic_checked_button_style_password_visible_off
                )
            )
            edit.transformationMethod = PasswordTransformationMethod.getInstance()
        }

        // The cursor is placed at the end of the raw text, untrimmed; for example, "ab " puts it
        // at 3. This is skipped when the field is empty or holds only spaces.
        if (!TextUtils.isEmpty(edit.text.toString().trim())) {
            edit.setSelection(edit.text.toString().length)
        }
    }

    /**
     * Sets the state directly instead of flipping it; for example, false masks the text and shows
     * the visible-off icon.
     */
    fun updatePasswordVisible(visible: Boolean) {
        passwordShow = visible
        updatePasswordStatusInternal()
    }
}
