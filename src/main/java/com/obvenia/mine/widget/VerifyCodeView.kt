/*
 * Wraps one numeric EditText that fills the frame and takes at most six characters; callers read
 * input from editText and set text through setText.
 */
package com.obvenia.mine.widget

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

/**
 * 验证码输入框：6 位数字
 */
class VerifyCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val editText: EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The length filter also cuts text passed to setText.
        filters = arrayOf(InputFilter.LengthFilter(6))
        hint = "请输入验证码"
    }

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setText(text: CharSequence) = editText.setText(text)
}
