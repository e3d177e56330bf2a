/*
 * Adapts TextWatcher so subclasses implement only afterText, which receives the edited text after
 * each change; the other two callbacks do nothing.
 */
package com.obvenia.common.widget

import android.text.Editable
import android.text.TextWatcher

/**
 * 只关心输入完成后的文字
 */
abstract class MyEditWather : TextWatcher {

    abstract fun afterText(s: Editable)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) = afterText(s)
}
