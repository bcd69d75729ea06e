/*
 * Builds a text field by inflating basic_text_field_input into this FrameLayout and keeping
 * references to its root, its EditText and its right-side icon. When attributes are supplied, init
 * applies an optional background, an optional right icon and the hint. Subclasses change the field
 * through edit and right, because their init blocks run after this one. Reads through text and
 * afterTextChanged return trimmed input, while setText stores content unchanged.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import com.brirolin.base.ui.design.featured.R

/**
 * 基础输入框，布局文件为basic_text_field_input.xml
 *
 * 例子：
 * <com.brirolin.base.ui.design.BasicTextFieldInput
 * android:layout_width="match_parent"
 * android:layout_height="wrap_content"
 * app:input_hint="@string/basic_common_id_card" />
 * @see BasicTextFieldInputArrow/BasicTextFieldInputPassword 固定样式和功能；
 */
open class BasicTextFieldInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val root: View
    val edit: EditText
    val right: ImageView
    /**
     * It is computed on every read, so it shows the current input without surrounding whitespace;
     * for example, "  ab " reads as "ab".
     */
    val text: String
        get() {
            return edit.text.toString().trim()
        }


    init {
        // Passing this as the root attaches the layout to the FrameLayout and returns this
        // container, so the lookups below search its children.
        val contentView = View.inflate(context, R.layout.basic_text_field_input, this)
        root = contentView.findViewById(R.id.input_root)
        edit = contentView.findViewById(R.id.edit_text)
        right = contentView.findViewById(R.id.right_icon)
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.tgBasicTextFieldInput)
            typedArray?.run {
                // 背景
                if (hasValue(R.styleable.tgBasicTextFieldInput_input_background)) {
                    getDrawable(R.styleable.tgBasicTextFieldInput_input_background)?.let {
                        root.background = it
                    }
                }

                // The icon is made visible only when the attribute resolves to a drawable;
                // otherwise it keeps the visibility set in the layout.
                if (hasValue(R.styleable.tgBasicTextFieldInput_input_rightIcon)) {
                    getDrawable(R.styleable.tgBasicTextFieldInput_input_rightIcon)?.let {
                        right.visibility = View.VISIBLE
                        right.setImageDrawable(it)
                    }
                }

                // When attrs are present but input_hint is absent, the hint is set to an empty
                // string instead of keeping the layout's value.
                edit.hint =
                    if (hasValue(R.styleable.tgBasicTextFieldInput_input_hint)) getString(R.styleable.tgBasicTextFieldInput_input_hint) as String else ""
                // recycle has to come after the last read from the typed array.
                recycle()
            }
        }
    }

    fun setText(content: String) {
        edit.setText(content)
    }

    fun setText(content: Int) {
        edit.setText(content)
    }

    fun setHint(content: String) {
        edit.hint = content
    }

    fun setHint(content: Int) {
        edit.setHint(content)
    }

    /**
     * Each call adds another watcher and keeps the earlier ones, so calling it twice runs both
     * actions on every change.
     */
    fun afterTextChanged(action: (String) -> Unit) {
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // It reads the field itself instead of s and passes the text on trimmed.
                action.invoke(edit.text.toString().trim())
            }
        })
    }

}
