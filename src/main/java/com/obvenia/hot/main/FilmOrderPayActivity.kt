/*
 * Shows one film order and drives its payment. The order is loaded by id through OrderViewModel,
 * the views are filled in, and buttons are chosen by trade_status. Statuses 1, 10 and 11 enable a
 * scan button that routes onward with the order id. Status 0 reloads the order up to five times,
 * one second apart, and then offers a pay button with a countdown that closes the order when it
 * runs out. A successful payment reloads the order and goes through the same status switch again,
 * while closing the order or any FINISH event ends the activity.
 */
package com.obvenia.hot.main

import android.os.Handler
import android.view.View

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.obvenia.common.entry.order.OrderDetailModel
import com.obvenia.common.entry.order.OrderDetailsData
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.OrderViewModel
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.FilmApis
import com.obvenia.common.pay.PayManager
import com.obvenia.common.pay.ScanIntoCabinActivity
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.CountDown
import com.obvenia.common.utils.CountDownInterface
import com.obvenia.common.utils.DateUtil
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.timerdialog.TimeCountDown
import com.obvenia.hot.R

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_film_order_pay.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

@Route(path = MCRouterConstant.FILM_ORDER_PAY)
@ARouterAnnotation
@EventBusAnnotation
class FilmOrderPayActivity:ScanIntoCabinActivity(){
    /**
     * How many delayed reloads dealPayFail schedules while trade_status is 0 before it offers
     * payment instead.
     */
    private val retryMax = 5
    private val orderViewModel = OrderViewModel()
    /**
     * Reloads done so far in the current round. It goes back to 0 when the limit is hit, so a
     * later status-0 result starts a fresh round of five.
     */
    private var retryTime: Int = 0
    private lateinit var orderDetail : OrderDetailsData
    private var hotInterface :FilmApis? = null
    /**
     * Assigned only in dealPayFail's limit branch, so every use first checks isInitialized.
     */
    lateinit var countDown : CountDown
    /**
     * Holds what startCountDown returns and is handed back to disposeCount to stop that countdown.
     */
    private lateinit var disposables:CompositeDisposable

    /**
     * Used as the detail request id, the scan route's "orderIds" value and the order passed to
     * PayManager.
     */
    @Autowired
    @JvmField
    var orderId:String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_film_order_pay
    }

    override fun initView() {
        this.toolbarFilmOrderPay.setTitle(R.string.film_order_pay_title)

        hotInterface =MCHttpManager.create(FilmApis::class.java)
        loadOrderDetail()

    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

    private fun loadOrderDetail(){
        orderViewModel.getOrderDetail(orderId)
        // Results whose orderDetailsEntry is null are ignored, so the views keep their last state.
        orderViewModel.orderDetailModel.observe(this, Observer { detailModel: OrderDetailModel ->
            detailModel.orderDetailsEntry?.let {
                orderDetail = it.data
                renderView()
            }

        })
    }

    private fun renderView(){
        val startTime = DateUtil.getDateToString(orderDetail.trade_start_time, "yyyy-MM-dd HH:mm")
        val endTime = DateUtil.getDateToString(orderDetail.trade_end_time, "HH:mm")

        tvFOPName.setText(orderDetail.film_name)
        tvFOPTime.setText(startTime+" - "+endTime)
        tvFOPCinema.setText(orderDetail.cinema_name + "（" + orderDetail.hall_name + "）")
        tvFOPOrderId.setText(orderDetail.trade_id)
        // Amounts arrive as strings and are parsed to Float. For example, trade_money "30" and
        // discount_money "5" give 25.0, shown as "¥25.0".
        val orderPrice = (orderDetail.trade_money).toFloat() - (orderDetail.discount_money).toFloat()
        this.tvFOPMoney.setText("¥" + orderPrice)
        tvFOPCoupon.setText("减${
        orderDetail.coupon_money
        }元"
        )
        // Only the exact string "0" hides the coupon row. Any other value shows it.
        if (orderDetail.coupon_money == "0") {
            vLine5.visibility= View.GONE
            tvFOPCouponLabel.visibility=View.GONE
            tvFOPCoupon.visibility= View.GONE
        }else{
            vLine5.visibility= View.VISIBLE
            tvFOPCouponLabel.visibility=View.VISIBLE
            tvFOPCoupon.visibility= View.VISIBLE
        }
        tvFOPPayStyle.setText( orderDetail.pay_type)
        // Coupon is subtracted after the discount. Continuing the example, coupon_money "3" gives
        // "22.00".
        val totalPrice: String = String.format("%.2f",
            orderPrice - (orderDetail.coupon_money).toFloat()
        )
        // For status 1 the server's pay_money is shown. Every other status shows the locally
        // computed total.
        tvFOPPay.setText(
            if (orderDetail.trade_status == 1)
                "¥" + orderDetail.pay_money
            else
                "¥$totalPrice"
        )
        tvFOPAddress.setText(orderDetail.cinema_address)
        bindEvent()
    }

    private fun bindEvent() {
        // Payment-style rows stay hidden for unpaid orders or when no pay type is known.
        if (orderDetail.pay_type.isEmpty() || orderDetail.trade_status == 0) {
            tvFOPPayStyleLabel.visibility= View.GONE
            vLine7.visibility= View.GONE
        } else {
            vLine6.visibility= View.VISIBLE
            tvFOPPayStyleLabel.visibility= View.VISIBLE
            tvFOPPayStyle.visibility= View.VISIBLE
            vLine7.visibility= View.VISIBLE
            tvFOPPayLabel.visibility=View.VISIBLE
            tvFOPPay.visibility= View.VISIBLE
        }
        when (orderDetail.trade_status) {
            1, 10, 11 -> {
                tvFOPPayLabel.setText(getString(R.string.hot_pay_actual))
                btnFOPScanPay.setEnabled(true)
                btnFOPScanPay.setText(resources.getString(R.string.fop_scan))
                btnFOPScanPay.visibility = View.VISIBLE
                btnFOPPayCancel.visibility = View.GONE
                tvCutDown.visibility = View.GONE
                btnFOPScanPay.setOnClickListener {
                    var params = HashMap<String,Any>()
                    params.put("orderIds",orderId)
                    MCRouterUtils.navigationActivityResult(this,"/mrequestcabin/main",params)
                }
            }
            0 -> {
                dealPayFail()
            }
            else ->{
                tvFOPPayLabel.setText(getString(R.string.hot_pay_actual))
                btnFOPScanPay.setEnabled(false)
            }
        }
    }

    /**
     * Any message posted here triggers a reload. Returning false also lets the Handler's own
     * handleMessage run.
     */
    private val handler = Handler(Handler.Callback {
        reGetPayStatus()
        return@Callback false
    })

    private fun reGetPayStatus() {
        // Drops a still-queued poll so the reload started here does not get a second one behind
        // it.
        handler.removeMessages(1)
        loadOrderDetail()
    }

    /**
     * Runs for trade_status 0. It keeps polling while retries remain, then switches to manual
     * payment.
     */
    private fun dealPayFail() {
        btnFOPScanPay.visibility = View.VISIBLE
        //如果小于最大次数，则延时重新查询支付状态
        if (retryTime < retryMax) {
            retryTime++
            btnFOPScanPay.setEnabled(false)
            btnFOPPayCancel.visibility = View.GONE
            // Five calls raise retryTime from 0 to 5, each queuing a reload one second later. On
            // the sixth status-0 result the check fails and the else branch runs.
            handler.sendEmptyMessageDelayed(1, 1000L)
            btnFOPScanPay.text = resources.getString(R.string.fop_retry)
        } else {
            //如果达到最大次数，则使用重新支付
            retryTime = 0
            btnFOPScanPay.setEnabled(true)
            btnFOPScanPay.text = resources.getString(R.string.fop_pay_go)
            btnFOPPayCancel.visibility = View.VISIBLE
            tvCutDown.visibility = View.VISIBLE
            tvFOPPayLabel.setText(getString(R.string.hot_pay_need))
            // A reload after a payment can end up here again: the earlier countdown stops first.
            if (this::countDown.isInitialized) countDown.disposeCount(disposables)
            countDown = CountDown(tvCutDown.context, object : CountDownInterface {
                override fun isComplete() {
                    closeOrder(orderDetail.trade_id)
                }

            })
            // effective_time is the countdown total, shown in minute format. When it completes,
            // isComplete closes the order.
            disposables = countDown.setTotal(orderDetail.effective_time.toLong()).setTimeFormat(CountDown.CountDownFormat.Minute)
                .startCountDown(tvCutDown)
            btnFOPScanPay.setOnClickListener {pay()}
            // Cancelling closes the order at once, the same path the expired countdown takes.
            btnFOPPayCancel.onClick { closeOrder(orderDetail.trade_id) }
        }
    }

    /**
     * After a successful payment, only reloading the order updates the screen; cancel and failure
     * just show a toast.
     */
    private val payResultInterface = object : PayManager.PayResultInterface{
        override fun success() {
                loadOrderDetail()
                TimeCountDown().isComplete()
        }

        override fun cancel() {
            ToastHelper.showLong(resources.getString(R.string.hot_pay_cancel))
        }

        override fun failed() {
            ToastHelper.showLong(resources.getString(R.string.hot_pay_fail))
        }
    }

    private fun pay() {
        // coupon_id is passed as its string form.
        PayManager(this,orderId,orderDetail?.coupon_id.toString(),payResultInterface).showPopupWindow()
    }

    private fun closeOrder(tradeId: String) {
        orderViewModel.closeOrder(tradeId)
        orderViewModel.closeOrderModel.observe(this, Observer {
            // A null close result is ignored, so the screen stays open.
            if (it == null) { return@Observer }
            TimeCountDown().isComplete()
            // Tells other screens listening for FINISH to close, then closes this one.
            EventBusHelper.sendEvent(MCEvent<Any?>(EventCode.FINISH, null))
            finish()
        })
    }

    // region ======接收返回事件=============
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish(event: MCEvent<*>) {
        // Also runs for the FINISH this activity sends itself in closeOrder. Any other event code
        // is ignored.
        if (event.code == EventCode.FINISH) {
            finish() //退出当前

        }
    }
    // endregion

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared hall time entry and stops the countdown if one was started.
        SpHelper.hallTimeEntry = null
        if (this::countDown.isInitialized){
            countDown.disposeCount(disposables)
        }
    }
}
