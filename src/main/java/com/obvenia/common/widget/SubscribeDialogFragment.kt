/*
 * Confirmation dialog whose texts and button actions come from a DialogCallBack. initDialog
 * receives the title, message, cancel and confirm views, and each button then calls its callback
 * method and dismisses. onStart makes the dialog non-cancelable, so the two buttons are the only
 * way to close it.
 */
package com.obvenia.common.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obvenia.common.R
import com.obvenia.common.widget.timerdialog.DialogCallBack
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The system recreates the fragment through the no-argument constructor, without the callback,
 * so such a copy closes at once.
 */
class SubscribeDialogFragment(private val callback: DialogCallBack?=null) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.let {window->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val view = inflater.inflate(R.layout.fragment_subscribe_dialog, window.findViewById<ViewGroup>(android.R.id.content), false)
            val params = window.attributes
            // Width is 75 percent of the screen width, for example 810 pixels on a screen 1080
            // pixels wide.
            params.width = (context!!.resources.displayMetrics.widthPixels * 0.75f).toInt()
            window.setLayout(params.width, params.height)
            return view
        }
        // Without a dialog window, no view is inflated and null is returned.
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) return dismiss()

        // initDialog runs before the click listeners are set, so the callback can fill the texts
        // first.
        callback?.let {callback->
            callback.initDialog(
                requireView().findViewById(R.id.tvTitle),
                requireView().findViewById(R.id.successTv),
                requireView().findViewById(R.id.cancel),
                requireView().findViewById(R.id.confirm))
        }

        requireView().findViewById<TextView>(R.id.confirm).onClick {
            callback?.confirm()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.cancel).onClick {
            callback?.cancel()
            dismiss()
        }

    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        // From here on, back presses and outside touches are ignored.
        isCancelable = false
    }

}
