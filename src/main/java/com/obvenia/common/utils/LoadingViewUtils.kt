package com.obvenia.common.utils

import android.content.Context

import com.obvenia.common.widget.MCLoading

class LoadingViewUtils(private val context: Context) {

    /**
     * Each instance keeps its own loader, built with its own screen's context, so no screen shows
     * a loader bound to another (perhaps finished) one.
     */
    private var builder: MCLoading? = null

    fun getInstance(): MCLoading {
        return builder ?: MCLoading(context).builder().also { builder = it }
    }

    fun setShowMsg(msg: String) {
        builder?.setShowMsg(msg)
    }

    /**
     * show, dismiss and setShowMsg do nothing until getInstance has run.
     */
    fun show() {
        builder?.show()
    }

    fun dismiss() {
        builder?.dismiss()
    }

}
