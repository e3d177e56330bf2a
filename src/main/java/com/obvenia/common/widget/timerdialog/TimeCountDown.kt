/*
 * Shows a draggable floating countdown for a pending order and removes it when the count ends or
 * the float is dismissed. showAppFloat builds the float, and its layout callback starts countDown,
 * which keeps its disposable in the shared companion, then reports start, creation or failure to
 * the TimeCountDownInterface. When the float is dismissed, the callback disposes that count and
 * sets level to "system", which decides how the next float is built and how dismissEasyFloat
 * removes it.
 */
package com.obvenia.common.widget.timerdialog

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnInvokeView
import com.obvenia.common.R
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.order.PayOrder
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.manager.MCActivityManager
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.utils.CountDown
import com.obvenia.common.utils.CountDownInterface
import io.reactivex.disposables.CompositeDisposable

/**
 * Floating countdown window for a pending order.
 */
class TimeCountDown(
    private var thisAkt: BaseActivity? = null,
    var payOrder: PayOrder? = null,
    private var countTime: Long = 60 * 15,
    var timeCountDownInterface: TimeCountDownInterface? = null
) : CountDownInterface {

    private val easyFloatTag = "time_count_down"
    /**
     * Resolved once at construction; the !! throws if MCActivityManager holds no main activity, so
     * that activity must exist before an instance is made.
     */
    internal val akt = MCActivityManager.getActivity(MCRouterConstant.HOST_MAIN_ACTIVITY)!!

    fun show() {
        LogUtils.e("show $akt")
        // Clearing level makes showAppFloat skip the system branch and makes dismissEasyFloat use
        // the per-activity dismiss.
        level = ""
        showAppFloat()
    }

    /**
     * Called back by the CountDown built in countDown; a null disposable means the dismiss
     * callback already ran, so the float is not dismissed twice.
     */
    override fun isComplete() {
        if (disposable == null) return
        dismissEasyFloat()
    }

    fun dismissEasyFloat() {
        // The float is dismissed at the level it was shown at; its dismiss callback then sets the level.
        try {
            if (level == "system") {
                EasyFloat.dismissAppFloat(akt, easyFloatTag)
            } else {
                EasyFloat.dismiss(akt, easyFloatTag)
            }
        } catch (e: Exception) {
        }
    }

    fun hidden() {
        // Uses the app-level hide call whatever level is.
        EasyFloat.hideAppFloat(akt, easyFloatTag)
    }

    internal fun showAppFloat(from: String = "default") {
        // Only a non-default caller may attach to thisAkt, and only when its class differs from
        // the main activity's; e.g. from "open" with an order page as thisAkt, the float goes on
        // that page.
        val currentAkt: BaseActivity =
            if (from != "default") {
                if (thisAkt?.localClassName != akt.localClassName) thisAkt!! else akt
            } else akt
        val builder = EasyFloat.with(currentAkt)
            .setTag(easyFloatTag)
            // 设置浮窗显示类型，默认只在当前Activity显示，可选一直显示、仅前台显示
            .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            // 设置吸附方式
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setAppFloatAnimator(null)
            // 设置浮窗的位置，单位px
            .setGravity(Gravity.END, 0, 500)
            // 设置浮窗布局文件和相应监听
            .setLayout(R.layout.float_time_count_down, OnInvokeView {
                it.findViewById<TextView>(R.id.tvFloatCountDown).setOnClickListener {
                    try {
                        ARouter.getInstance()
                            .build(MCRouterConstant.ORDER_DETAIL)
                            .withSerializable("PayOrder", payOrder)
                            .navigation()
                    } catch (e: Exception) {
                    }
                }
                // Counting starts when the layout is inflated, so each shown float starts its own
                // countdown and replaces the shared disposable.
                countDown(it)
                timeCountDownInterface?.timeDownStart()
            })
            .registerCallbacks {
                createResult { isCreated, msg, view ->
                    if (isCreated) {
                        timeCountDownInterface?.timeDownOk()
                    } else {
                        ToastHelper.showShort(msg)
                        timeCountDownInterface?.timeDownCancel()
                    }
                }
                dismiss {
                    LogUtils.e("easy dialog dismiss")
                    // Disposing and nulling the shared disposable makes later isComplete calls do
                    // nothing; level "system" then applies to the next showAppFloat unless show()
                    // resets it.
                    val countDown = CountDown(akt)
                    countDown.disposeCount(disposable!!)
                    SpHelper.hallTimeEntry = null
                    disposable = null
                    level = "system"
                }
                dragEnd { view ->
                    val textView = view.findViewById<TextView>(R.id.tvFloatCountDown)
                    val dst = IntArray(2)
                    textView.getLocationOnScreen(dst)
                }
            }
            .setDragEnable(true)
        // Replaces the earlier current-activity pattern and horizontal snapping with an
        // always-shown float that snaps to the side.
        if (level == "system") {
            builder.startForeground(true, null)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_SIDE)
        }
        builder.show()
    }

    internal fun countDown(view: View) {
        val textView = view.findViewById<TextView>(R.id.tvFloatCountDown)
        val countdown = CountDown(akt, this)
            .setTimeFormat(CountDown.CountDownFormat.Minute)
            .setTotal(countTime)
        disposable = countdown.startCountDown(textView)
    }

    /**
     * Shared by every instance, so one float's dismissal changes how any instance shows or
     * dismisses the next float.
     */
    companion object {
        @JvmStatic
        var disposable: CompositeDisposable? = null

        @JvmStatic
        var level: String = "system"
    }

    private class OpenListener(private val owner: TimeCountDown) :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            // show the float as a system-level window
            level = "system"
            // A non-default from lets the float attach to thisAkt, and the level just set sends it
            // through the system branch.
            owner.showAppFloat("open")
        }
    }

    private class DefaultListener(private val owner: TimeCountDown) :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            level = ""
            owner.showAppFloat()
        }
    }
}
