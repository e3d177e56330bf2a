/*
 * Shows a fixed reservation notice with a single confirm button that reports to a ReserveCallBack
 * and then closes. onCreate makes it non-cancelable, onViewCreated fills the two HTML-styled texts
 * and wires the button, and onStart blocks back and outside-touch dismissal and sizes the window
 * each time the dialog starts.
 */
package com.obvenia.common.widget.reservedialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obvenia.common.R

class ReserveDialogFragment(private val callback: ReserveCallBack? = null) :
    DialogFragment() {

    private var isShow = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isShow = true
        // Set before the dialog exists, so the dialog built later is created non-cancelable.
        this.isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reserve_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A copy the system re-created has lost its callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        val successTv: TextView = requireView().findViewById(R.id.successTv)
        // fromHtml turns the font tag into a colored span, so only the number takes the highlight
        // color.
        successTv.text = Html.fromHtml("恭喜您，影舱锁定成功，请在<font color=#d55a31>15</font>分钟内确定影片并支付。")
        val cancleTv: TextView = requireView().findViewById(R.id.cancleTv)
        cancleTv.text = Html.fromHtml("如未在<font color=#d55a31>15</font>钟内支付完成，则系统将自动解除此订单~")

        // callback is null with the no-argument constructor; the click still dismisses the dialog.
        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
            callback?.confirm()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        // Swallow the back key so the dialog cannot be dismissed with it
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Other keys return false, so the dialog handles them as usual.
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val window = dialog?.window!!
        window.setGravity(Gravity.CENTER)
        val lp: WindowManager.LayoutParams = window.attributes
        // 80% of the screen's pixel width, truncated: 1080 px gives 864. The height stays as the
        // window already has it.
        val x = this.context!!.resources.displayMetrics.widthPixels * 0.8f//获取屏幕宽度,设置弹窗宽度占屏幕的宽
        lp.width = x.toInt()
        // Writing the attributes back is what applies the new width to the window.
        window.attributes = lp
    }


}
