/*
 * Shows a dialog with a title, a message and cancel and confirm buttons. The callback fills in
 * those four views, and it is told when a button is pressed. onCreateView makes the window
 * transparent and sizes it to 95% of the screen width. onViewCreated hands the views to the
 * callback and wires the buttons so each one calls the callback and then dismisses. onStart blocks
 * outside touches and the back key, so only the buttons close it. A re-created copy dismisses
 * itself.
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

class InitDialogFragment(private val callback: DialogCallBack? = null): DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no dialog window, such as when the fragment is not shown as a dialog, no view is
        // made, because the sizing below needs the window.
        val window = dialog?.window ?: return null
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.fragment_init_dialog, window.findViewById(android.R.id.content), false)
        val layoutParams = window.attributes
        // For example, a screen 1080 pixels wide gives a dialog 1026 pixels wide, and the height
        // already in the attributes is kept.
        layoutParams.width = (context!!.resources.displayMetrics.widthPixels * 0.95F).toInt()
        window.setLayout(layoutParams.width, layoutParams.height)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A copy the system re-created has lost its callback (its screen shows a new one), so it
        // closes.
        if (savedInstanceState != null) return dismiss()

        // The views are filled before the click handlers are attached.
        callback?.initDialog(
                view.findViewById(R.id.tvTitle),
                view.findViewById(R.id.tvContent),
                view.findViewById(R.id.cancel),
                view.findViewById(R.id.confirm)
        )

        view.findViewById<TextView>(R.id.confirm).onClick {
            callback?.confirm()
            dismiss()
        }

        view.findViewById<TextView>(R.id.cancel).onClick {
            callback?.cancel()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        // This is set here, after the dialog exists, together with the outside-touch rule.
        isCancelable = false
    }
}
