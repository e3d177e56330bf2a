/*
 * Sizes the dialog window in onCreateView, fills the texts and wires the confirm button in
 * onViewCreated, and applies the no-dismiss flags in onStart each time the dialog starts. Of
 * CallBack, only confirm is ever called here; cancel is never invoked.
 */
package com.obvenia.common.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obvenia.common.R
import com.obvenia.common.widget.timerdialog.CallBack

/**
 * Shows `name` with a single confirm button and cannot be dismissed by back or outside touches.
 * The defaults give the no-argument constructor the system re-creates it with.
 */
class SweepOrderDialogFragment(private val name :String = "", private val callback: CallBack? = null, private val title:String = "") :
    DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without a dialog window, as when added as a plain fragment, no view is created, so
        // onViewCreated never runs.
        val window = this.dialog?.window ?: return null
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Content is passed only so the root's layout params resolve; false leaves the view
        // unattached, because the fragment attaches it itself.
        val view = inflater.inflate(
            R.layout.fragment_sweep_order_dialog,
            window.findViewById(android.R.id.content),
            false
        )
        val lp: WindowManager.LayoutParams = window.attributes

        // Width is 75% of the screen's pixel width, truncated: 1080 px gives 810. The height keeps
        // the window's existing lp.height.
        val x = this.context!!.resources.displayMetrics.widthPixels * 0.75f//获取屏幕宽度,设置弹窗宽度占屏幕的宽
        lp.width = x.toInt()
        window.setLayout(lp.width, lp.height)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A copy the system re-created has neither text nor callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        val successTv: TextView = requireView().findViewById(R.id.successTv)
        successTv.text = this.name

        // With an empty title, tvTitle keeps whatever text the layout gives it.
        if (title.isNotEmpty()) {
            val tvTitle: TextView = requireView().findViewById(R.id.tvTitle)
            tvTitle.text = this.title

        }
        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
            callback?.confirm()
            dismiss()
        }

    }

    override fun onStart() {
        super.onStart()
        this.dialog?.setCanceledOnTouchOutside(false)
        this.isCancelable = false
    }

}
