package com.obvenia.common.utils

import android.content.Context

import com.obvenia.common.widget.MCLoading

class LoadingViewUtils(private val context: Context) {

    companion object {
        /**
         * Kept in the companion, so every instance shares one loader, built with the first
         * caller's context.
         */
        private var builder: MCLoading? = null
    }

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
