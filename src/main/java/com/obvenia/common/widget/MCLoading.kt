/*
 * Shows a loading dialog with a progress bar and a message. builder() must be called before
 * hideProgressBar or setShowMsg, because it sets the layout whose views they look up. canCancel
 * decides whether the back key may close the dialog.
 */
package com.obvenia.common.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.obvenia.common.R

class MCLoading(context: Context, private var canCancel: Boolean = false, internal var content: String = context.getString(R.string.common_loading)) : Dialog(context, R.style.MCDialog_Loading) {

    /**
     * Consumes every key press. Back dismisses only when canCancel is true and the dialog is
     * showing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && canCancel && isShowing) {
            dismiss()
        }
        return true
    }

    fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    fun setShowMsg(msg: String = ""): MCLoading {
        val tvContent = findViewById<TextView>(R.id.tvContent)
        // An empty message hides the text view instead of showing a blank line.
        if (TextUtils.isEmpty(msg)) {
            tvContent.visibility = View.GONE
        }else{
            tvContent.text = msg
        }
        return this
    }

    fun builder(): MCLoading {
        setContentView(R.layout.common_dialog_loading)
        findViewById<TextView>(R.id.tvContent).text = content
        val attributes = window.attributes
        // Makes the whole window 80% opaque.
        attributes.alpha = 0.8f
        window.attributes = attributes
        setCanceledOnTouchOutside(false)
        // Pairs with onKeyDown, so back-key cancelling follows canCancel.
        setCancelable(canCancel)
        return this
    }
}
