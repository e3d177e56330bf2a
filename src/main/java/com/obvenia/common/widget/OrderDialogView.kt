/*
 * Shows a centered popup over a BaseActivity whose message and buttons depend on the codeStyle and
 * code passed to one of four constructors. Each constructor stores its arguments and then calls
 * bindEvent, which looks up the views and picks labels and visibility from those fields. onClick
 * later reads the same fields and the current button labels. From them it decides whether to
 * close, finish the activity, call the CancleOrder listener, open location settings or run
 * loadData. loadData fetches cinema details and, when they arrive, saves them, broadcasts events
 * and starts the main screen.
 */
package com.obvenia.common.widget

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import androidx.lifecycle.Observer

import com.obvenia.common.R
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.search.CinemaDetailEntry
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.CommonViewModel
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils

import razerdp.basepopup.BasePopupWindow

class OrderDialogView : BasePopupWindow, View.OnClickListener {

    lateinit var orderDialogOk: TextView
    lateinit var orderDialogError: TextView
    lateinit var orderDialogDismiss: TextView
    lateinit var activity: BaseActivity
    /**
     * -1 matches neither CODE_PAY nor CODE_PAY_OUT_TIEM, so bindEvent takes its non-pay branch and
     * the dismiss button does not finish the activity.
     */
    var codeStyle = -1

    var message = ""
    var time = 0L
    var code = -1
    var tradeId = ""
    var cinemaId = ""
    lateinit var listener: CancleOrder

    companion object {
        const val CODE_PAY = 0
        const val CODE_PAY_OUT_TIEM = 6
    }

    /**
     * With code and codeStyle both left at -1, bindEvent takes its last branch: the OK and error
     * buttons are hidden and only the dismiss button shows.
     */
    constructor(activity: BaseActivity, message: String) : super(activity) {
        setPopupGravity(Gravity.CENTER)
        this.activity = activity
        this.message = message
        bindEvent()
    }

    /**
     * cinemaId is unwrapped with !!, so passing null throws a NullPointerException. With code 1
     * the popup cannot be closed by touching outside it.
     */
    constructor(activity: BaseActivity, message: String, cinemaId: String?, code: Int = 0) : super(activity) {
        setPopupGravity(Gravity.CENTER)
        this.activity = activity
        this.message = message
        this.cinemaId = cinemaId!!
        this.code = code
        if (code == 1) {
            setAllowDismissWhenTouchOutside(false)
        }
        bindEvent()

    }

    constructor(activity: BaseActivity, time: Long, message: String, codeStyle: Int, tradeId: String, code: Int = 0) : super(activity) {
        setPopupGravity(Gravity.CENTER)
        this.activity = activity
        this.time = time
        this.message = message
        this.codeStyle = codeStyle
        this.tradeId = tradeId
        this.code = code
        bindEvent()
    }


    constructor(activity: BaseActivity, message: String, codeStyle: Int, tradeId: String, code: Int = 0) : super(activity) {
        setPopupGravity(Gravity.CENTER)
        this.activity = activity
        this.message = message
        this.codeStyle = codeStyle
        this.tradeId = tradeId
        this.code = code
        bindEvent()
    }


    /**
     * Slides the content vertically from offset 1 to 0 on show and back from 0 to 1 on dismiss,
     * with 50 as the duration argument.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 50)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 50)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.order_dialog_item)
    }

    /**
     * Runs once at the end of each constructor, so every field it reads must already be set; the
     * views are not refreshed if the fields change later. onClick compares the labels chosen here,
     * so the two must stay in step. Example: codeStyle 3 with code 0 shows to_book and see_others
     * and hides the dismiss button.
     */
    private fun bindEvent() {
        orderDialogOk = findViewById(R.id.orderDialogOk)
        orderDialogOk.setOnClickListener(this)
        orderDialogError = findViewById(R.id.orderDialogError)
        orderDialogDismiss = findViewById(R.id.orderDialogDismiss)
        orderDialogDismiss.setOnClickListener(this)
        orderDialogError.setOnClickListener(this)
        val orderDialogMessage = findViewById<TextView>(R.id.orderDialogMessage)
        orderDialogMessage.text = message
        // code 1 replaces the passed message with the plase_gps string.
        if (code == 1) {
            orderDialogMessage.text = activity.resources.getText(R.string.plase_gps)
        }
        // CODE_PAY only relabels the two buttons and leaves their visibility as the layout defines
        // it.
        if (codeStyle == CODE_PAY) {
            orderDialogOk.text = activity.resources.getText(R.string.comm_pay_ok)
            orderDialogError.text = activity.resources.getText(R.string.comm_pay_cancel)
        } else {
            //切换影院地址
            if (code == 0) {
                orderDialogOk.text = activity.resources.getText(R.string.to_book)
                orderDialogError.text = activity.resources.getText(R.string.see_others)
                orderDialogOk.visibility = View.VISIBLE
                orderDialogError.visibility = View.VISIBLE
                orderDialogDismiss.visibility = View.GONE
            }else {
                orderDialogOk.visibility = View.GONE
                orderDialogError.visibility = View.GONE
                orderDialogDismiss.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.orderDialogDismiss -> {
                dismiss()
                // Only codeStyle CODE_PAY_OUT_TIEM (6) also closes the host activity after the
                // popup.
                if (codeStyle == CODE_PAY_OUT_TIEM) {
                    activity.finish()
                }
            }
            R.id.orderDialogOk -> {
                // The action depends on the current label, not on codeStyle: the comm_pay_ok label
                // just closes the popup.
                if (orderDialogOk.text.toString() == activity.resources.getText(R.string.comm_pay_ok)) {
                    dismiss()
                } else {
                    // Runs only when the label equals this literal text; it opens the system
                    // location settings through the popup's context and then closes.
                    if (orderDialogOk.text.toString() == "设置") {
                        val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        context.startActivity(intent)
                        dismiss()
                    } else {
                        loadData()
                    }
                }
            }
            R.id.orderDialogError -> {
                // listener is lateinit, so setOnCancleClicck must be called before this label can
                // be clicked, or reading it throws.
                if (orderDialogError.text.toString() == activity.resources.getText(R.string.comm_pay_cancel)) {
                    listener.cancleOrder()
                    dismiss()
                } else {
                    // For codes 1 and 2 the SpHelper flag is cleared before closing; other codes
                    // only close.
                    if (code == 1 || code == 2) {
                        SpHelper.isShowDialog = false
                    }
                    dismiss()
                }

            }
        }
    }

    fun setOnCancleClicck(listener: CancleOrder) {
        this.listener = listener
    }

    /**
     * 切换影院
     */
    private fun loadData() {

        // A new CommonViewModel is made for each call and observed with the activity as lifecycle
        // owner, so the callback can still run after the popup has closed below.
        val model = CommonViewModel()
        model.getCinemaDetail(cinemaId)
        model.cinemaDetailModel.observe(activity, Observer<CinemaDetailEntry> {
            // A null result is ignored; otherwise the cinema is saved as nearbyCinema, a style
            // event is sent, the main activity starts and homeFirstLoadData is set.
            if (it == null) return@Observer
                SpHelper.nearbyCinema = it.data
                EventBusHelper.sendEvent(MCEvent<Any?>(EventCode.STYLE_MANAGER_EVENT_CODE, null))
                MCRouterUtils.startActivityWithName(context!!, MCRouterConstant.START_MAIN_ACTIVITY)
                SpHelper.homeFirstLoadData = true
                ToastHelper.showLong("已经为您切换到" + it.data.name)
                updateFragment()
        })
        // The popup closes at once, without waiting for the request to finish.
        dismiss()
    }

    interface CancleOrder {
        fun cancleOrder()
    }

    /**
     * Sends TO_FRAGMENT with the value 1 once the cinema switch has been applied.
     */
    private fun updateFragment() {
        EventBusHelper.sendEvent(MCEvent(EventCode.TO_FRAGMENT, 1))
    }
}
