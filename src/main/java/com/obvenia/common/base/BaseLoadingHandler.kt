/*
 * A Handler bound to the Looper of the thread that creates it. It forwards each message to an
 * owner held only weakly, so pending messages do not keep the owner alive. Once the owner is
 * collected or clear() is called, messages are dropped.
 */
package com.obvenia.common.base

import android.os.Handler
import android.os.Message
import java.lang.ref.WeakReference

class BaseLoadingHandler<T : BaseLoadingHandler.BaseHandlerCallBack>(owner: T) : Handler() {
    companion object {
        const val MESSAGE_REFRESH = 0

        const val MESSAGE_REFRESH_CABIN = 1

        const val MESSAGE_REFRESH_TIMER = 2
    }

    private var mHandlerReference: WeakReference<T>

    init {
        mHandlerReference = WeakReference(owner)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        mHandlerReference.get()?.callBack(msg)
    }

    interface BaseHandlerCallBack {
        fun callBack(msg: Message)
    }

    fun clear() {
        mHandlerReference.clear()
    }
}
