// Stand-in for FloatCallbacks (EasyFloat, com.lzf.easyfloat.interfaces): the callbacks a float's
// builder registers: created or refused, dismissed, drag ended.
package com.lzf.easyfloat.interfaces

import android.view.View

class FloatCallbacks {
    internal var createdAction: ((isCreated: Boolean, msg: String?, view: View?) -> Unit)? = null
    internal var dismissAction: (() -> Unit)? = null
    internal var dragEndAction: ((view: View) -> Unit)? = null

    fun createResult(action: (isCreated: Boolean, msg: String?, view: View?) -> Unit) {
        createdAction = action
    }

    fun dismiss(action: () -> Unit) {
        dismissAction = action
    }

    fun dragEnd(action: (view: View) -> Unit) {
        dragEndAction = action
    }
}
