/*
 * A non-cancelable dialog with one text field and two buttons that hands the trimmed input to a
 * callback. The init block inflates the layout, starts with the positive button disabled and turns
 * it on from a TextWatcher once the trimmed text reaches minimalTextLength. Both buttons only
 * dismiss by default; setPositiveOnClicked and setNegativeOnClicked replace those listeners with
 * ones that run the caller's action first and then dismiss. show focuses the field and asks for
 * the soft keyboard shortly afterwards.
 */
package com.brirolin.base.ui.design

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.StringRes
import com.brirolin.base.ui.design.featured.R

/**
 * BasicDialogInput
 *
 * Contain one EditText, and two BasicButton.
 *
 */
class BasicDialogInput(context: Context) : Dialog(context, R.style.basicDialogsStyle) {

    /**
     * Minimum trimmed length needed to enable the positive button; it is read only in
     * afterTextChanged, so a value set through setMininalTextLength takes effect from the next
     * edit.
     */
    private var minimalTextLength = 1
    private val edit: EditText
    private val positive: BasicButton
    private val negative: BasicButton

    init {
        setContentView(R.layout.basic_dialogs_input)
        edit = findViewById(R.id.edit_text)
        positive = findViewById(R.id.positive)
        negative = findViewById(R.id.negative)
        // Disabled at start because the field begins empty and no text change has fired yet.
        positive.isEnabled = false
        edit.requestFocus()
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val text = edit.text
                val content: String = text.trim().toString()
                // Example: with minimalTextLength 3, "  ab " trims to "ab" (length 2) and stays
                // disabled, while "abc" enables it; the isEmpty check keeps blank text disabled
                // even if the minimum is 0 or less.
                positive.isEnabled = !TextUtils.isEmpty(content) && content.length >= minimalTextLength
            }

        })

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Neither back press nor outside touches close the dialog; only its buttons dismiss it.
        setCancelable(false)

        positive.setOnClickListener {
            dismiss()
        }

        negative.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Set minimal text length to positive enable.
     * @param l int
     */
    fun setMininalTextLength(l: Int) {
        minimalTextLength = l
    }

    /**
     * Set edit hint
     * @param resId Int
     */
    fun setEditHint(@StringRes resId: Int) {
        val string = context.getString(resId)
        setEditHint(string)
    }

    /**
     * Set edit hint
     * @param msg String
     */
    fun setEditHint(msg: String) {
        edit.hint = msg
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
     * @param action Function1<String, Unit>
     */
    fun setPositiveOnClicked(action: (result: String) -> Unit) {
        // Replaces the default dismiss-only listener; the action receives the trimmed text, not
        // the raw field content.
        positive.setOnClickListener {
            val text = edit.text
            action.invoke(text.trim().toString())
            dismiss()
        }
    }

    /**
     * Set negative clicked
     * @param action Function1<View, Unit>
     */
    fun setNegativeOnClicked(action: (View) -> Unit) {
        negative.setOnClickListener {
            action.invoke(it)
            dismiss()
        }
    }

    override fun show() {
        super.show()
        edit.requestFocus()
        // The keyboard request runs 100 ms after show, so the dialog window can appear before the
        // input method is asked to open.
        edit.postDelayed({
            val inputMethod = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethod.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
        }, 100)
    }

}
