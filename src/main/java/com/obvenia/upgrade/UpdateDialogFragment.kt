/*
 * Shows a centered update prompt from the app_update_dialog layout, filled with the title and
 * notes passed to the constructor. The upd value picks the flow: when it is 2, confirming opens a
 * DownloadProgress popup; otherwise the cancel button is made visible and confirming shows a
 * download toast. Both buttons dismiss before calling the ConfrimCancleCallback.
 */
package com.obvenia.upgrade

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.obvenia.common.helper.ToastHelper
import com.obvenia.upgrade.dialog.DownloadProgress
import com.obvenia.upgrade.update.ConfrimCancleCallback

/**
 * The defaults are for the system, which re-creates a shown dialog without arguments (rotation, a
 * restarted process); such a dialog has no callback and closes at once.
 */
class UpdateDialogFragment(
    context: Context? = null, private var code: Int = 0,
    var name: String = "", var content: String = "", private var upd: Int = 0, private var callback: ConfrimCancleCallback? = null
) :
    DialogFragment() {
    /**
     * Set to true in onCreate; nothing in this class sets it back to false.
     */
    var isShow = false

    /**
     * Assigned only when confirm is pressed with upd equal to 2, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var downloadProgress: DownloadProgress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isShow = true
        if (callback == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.app_update_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appUpdateTitle = requireView().findViewById<TextView>(R.id.appUpdateTitle)
        appUpdateTitle.text = name
        val appUpdateContent = requireView().findViewById<TextView>(R.id.appUpdateContent)
        appUpdateContent.text = content

        // 不是强制更新，显示取消按钮
        if (upd != 2) {
            val cancel = requireView().findViewById<TextView>(R.id.cancle)
            cancel.setVisibility(View.VISIBLE)
        }

        // Dismiss runs before the callback, and context!! throws if the fragment has no context at
        // that point.
        requireView().findViewById<RelativeLayout>(R.id.confirm).setOnClickListener {
            dismiss()
            callback?.confirm()

            // name and code become the popup's version line, e.g. name 2.1.0 and code 21 read
            // 2.1.0Build(21).
            if (upd == 2) {
                // 强制更新，显示下载进度
                downloadProgress = DownloadProgress(context!!, name, code)
                downloadProgress.showPopupWindow()
            } else {
                ToastHelper.showShort(R.string.start_download)
            }
        }
        requireView().findViewById<TextView>(R.id.cancle).setOnClickListener {
            dismiss()
            callback?.cancle()
        }
    }


    /**
     * A destroyed manager makes this a silent no-op, and any exception from the base show is
     * printed and swallowed, so callers get no signal that nothing appeared.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // 系统版本判断 && 进行异常捕获
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // 判断FragmentManager是否已经销毁
            if (manager.isDestroyed) {
                return
            }
        }
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStart() {
        super.onStart()
        // Outside touches and cancel are disabled, and the key listener returns true for the back
        // key, consuming it, so only the two buttons close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        isCancelable = false
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        dialog?.window!!.setGravity(Gravity.CENTER)
        // 去除默认的背景
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
