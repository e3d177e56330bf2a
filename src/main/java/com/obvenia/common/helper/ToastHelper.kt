/*
 * Shows toasts through ToastUtils using the app's layout_toast view. There are short and long
 * variants, each taking either text or a string resource. Null or empty text is dropped before any
 * view is inflated.
 */
package com.obvenia.common.helper

import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.obvenia.common.R

object ToastHelper {
    /**
     * Restricts duration to the two Toast constants for lint checks. With SOURCE retention, the
     * annotation is not kept in bytecode.
     */
    @IntDef(Toast.LENGTH_SHORT, Toast.LENGTH_LONG)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Duration

    fun showShort(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        show(text, Toast.LENGTH_SHORT)
    }

    fun showShort(@StringRes resId: Int) {
        showShort(Utils.getApp().resources.getString(resId))
    }

    fun showLong(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        show(text, Toast.LENGTH_LONG)
    }

    fun showLong(@StringRes resId: Int) {
        showLong(Utils.getApp().resources.getString(resId))
    }

    private fun show(text: CharSequence?, @Duration duration: Int) {
        // A new view is inflated for every toast, using the application context and no parent.
        val inflate = LayoutInflater.from(Utils.getApp()).inflate(R.layout.layout_toast, null)
        val messageView = inflate.findViewById<TextView>(R.id.message)
        messageView.text = text
        // Only LENGTH_LONG switches ToastUtils to the long duration. Any other value shows a short
        // toast.
        if (duration == Toast.LENGTH_LONG) {
            ToastUtils.make().setDurationIsLong(true).show(inflate)
        } else {
            ToastUtils.make().show(inflate)
        }

    }

}
