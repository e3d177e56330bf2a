/*
 * Wraps a Dialog built from a layout in a chain of setters that each return this. builder must run
 * first: it creates the dialog and binds the four text views, and every other member reads those
 * lateinit fields, so calling any of them before builder throws. The order is builder, then
 * optionally setGone, then the setters wanted, then show. Views not hidden by setGone keep
 * whatever the layout gives them.
 */
package com.obvenia.common.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.widget.TextViewCompat
import com.obvenia.common.R

/**
 * 确认对话框：标题、内容和两个按钮，按钮点击后对话框关闭
 */
class MCConfirmDialog(private val context: Context) {

    private lateinit var dialog: Dialog
    private lateinit var tvTitle: TextView
    private lateinit var tvMsg: TextView
    private lateinit var tvNegative: TextView
    private lateinit var tvPositive: TextView

    /**
     * Throws if builder has not run yet, because dialog is lateinit.
     */
    val isShowing: Boolean
        get() = dialog.isShowing

    fun builder(): MCConfirmDialog {
        // Calling builder again makes a new dialog and rebinds the views. A dialog created earlier
        // is no longer reachable through this object.
        dialog = Dialog(context, R.style.MCDialog_Confirm)
        dialog.setContentView(R.layout.common_dialog_confirm)
        tvTitle = dialog.findViewById(R.id.tvDialogTitle)
        tvMsg = dialog.findViewById(R.id.tvDialogMsg)
        tvNegative = dialog.findViewById(R.id.tvDialogNegative)
        tvPositive = dialog.findViewById(R.id.tvDialogPositive)
        return this
    }

    /**
     * 隐藏标题、内容和按钮，之后调用的 set 方法再逐个显示
     */
    fun setGone(): MCConfirmDialog {
        for (view in arrayOf(tvTitle, tvMsg, tvNegative, tvPositive)) view.visibility = View.GONE
        return this
    }

    /**
     * With no argument the title falls back to the common_dialog_title string.
     */
    fun setTitle(title: String = context.getString(R.string.common_dialog_title)): MCConfirmDialog {
        tvTitle.text = title
        tvTitle.visibility = View.VISIBLE
        return this
    }

    fun setTitle(@StringRes title: Int): MCConfirmDialog = setTitle(context.getString(title))

    fun setMsg(msg: String): MCConfirmDialog {
        tvMsg.text = msg
        tvMsg.visibility = View.VISIBLE
        return this
    }

    fun setMsgStyle(style: Int): MCConfirmDialog {
        // The argument is a style resource, and TextViewCompat applies its text appearance to the
        // message view.
        TextViewCompat.setTextAppearance(tvMsg, style)
        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener?): MCConfirmDialog =
        setButton(tvNegative, text, listener)

    fun setPositiveButton(text: String, listener: View.OnClickListener?): MCConfirmDialog =
        setButton(tvPositive, text, listener)

    private fun setButton(button: TextView, text: String, listener: View.OnClickListener?): MCConfirmDialog {
        button.text = text
        button.visibility = View.VISIBLE
        // Each call replaces the button's earlier click handler. The given listener runs before
        // the dismiss, and a null listener still dismisses the dialog.
        button.setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        return this
    }

    fun setCancelable(cancelable: Boolean): MCConfirmDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
