/*
 * Shows one order's details for the PayOrder passed in the intent, loads it through OrderViewModel
 * and redraws the screen each time the detail LiveData emits. loadData requests the detail and
 * hands the result to initData. initData sets the views by trade_status, stops or restarts the
 * unpaid countdown and rebinds the click handlers. Paying, a zero-amount system payment and a
 * manual close all end by calling loadData again, so the screen refreshes from the server rather
 * than patching views. After a successful payment, a status still 0 makes the Handler poll
 * loadData once a second, up to retryMax times.
 */
package com.obvenia.order.main

import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import com.alibaba.android.arouter.launcher.ARouter
import com.obvenia.common.entry.order.OrderDetailsData
import com.obvenia.common.entry.order.PayOrder
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.OrderViewModel
import com.obvenia.common.pay.PayManager
import com.obvenia.common.pay.ScanIntoCabinActivity
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.CountDown
import com.obvenia.common.utils.CountDownInterface
import com.obvenia.common.utils.DateUtil
import com.obvenia.common.utils.MyBigDecimal
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCConfirmDialog
import com.obvenia.common.widget.SweepOrderDialogFragment
import com.obvenia.common.widget.timerdialog.CallBack
import com.obvenia.common.widget.timerdialog.TimeCountDown
import com.obvenia.gaodemap.entry.GaodeCinema
import com.obvenia.order.R
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = MCRouterConstant.ORDER_DETAIL)
@EventBusAnnotation
class OrderDetailActivity : ScanIntoCabinActivity(){
    /**
     * Counts the one-second re-polls made after payment while the server still reports status 0;
     * it is only ever incremented, so the limit of retryMax covers the whole life of the activity.
     */
    private var retryTime: Int = 0
    /**
     * True means status 0 is shown as an unpaid order with a countdown; pay success sets it false,
     * so status 0 is then read as a payment not yet confirmed.
     */
    private var isInit = true
    private val retryMax = 5
    /**
     * The unpaid countdown on tvODCutDown. Each load that shows the order stops it, and
     * dealPayFail starts a new one while the order is unpaid.
     */
    private var timer: CountDown? = null
    /**
     * Assigned by loadData's observer just before initData runs; the click handlers and
     * dealPayFail read it, so none of them may run before the first emission.
     */
    private lateinit var orderDetail :OrderDetailsData
    private lateinit var payOrder: PayOrder
    /**
     * Amount still due, set in initData only for status 0; a value equal to zero makes the pay
     * button use systemPay instead of the payment popup.
     */
    private var payCount ="0"
    private var orderId=""
    var activity : OrderDetailActivity = this

    internal val orderViewModel: OrderViewModel = OrderViewModel()

    /**
     * Any message posted to this Handler triggers reGetPayStatus; it is created in a field
     * initializer, so it runs on the thread that builds the activity.
     */
    private val handler = Handler(Handler.Callback {
        reGetPayStatus()
        false
    })

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun getLoadingView(): MCLoadStateView? = null

    override fun initView() {
        toolbar.setTitle(R.string.order_detail)
        // The activity needs a PayOrder extra; without one this cast throws and the screen never
        // loads.
        payOrder = intent.getSerializableExtra("PayOrder") as PayOrder
        orderId = payOrder.trade_id
        // Falls back to "10" when SpHelper.playBeforeTime is null.
        tvTipDescription.text =  String.format(getString(R.string.film_buy_after),SpHelper.playBeforeTime?:"10")
        loadData()
    }

    /**
     * The view model fetches asynchronously; rendering happens only when an emission carries a
     * non-null orderDetailsEntry, and other emissions leave the screen as it was.
     */
    internal fun loadData(){
        orderViewModel.getOrderDetail(orderId)
        orderViewModel.orderDetailModel.observe(this, Observer {orderDetailModel ->
            val data = orderDetailModel.orderDetailsEntry
            if(data!=null) {
                this.orderDetail = data.data
                initData()
            }
        })
    }

    private fun initData() {
        // Stops any countdown from an earlier load so that two timers never write to tvODCutDown
        // at once.
        timer?.dispose()
        vODDone.visibility = if(arrayListOf(1,11,13,15,16).contains(orderDetail.trade_status))  View.VISIBLE
        else View.GONE
        vODUndo.visibility = if(orderDetail.trade_status == 0)  View.VISIBLE else View.GONE
        // Status codes map to labels: 0 goes to dealPayFail, 13, 15 and 16 also enable tvODScan
        // for the review action, and any unlisted code shows "-".
        when(orderDetail.trade_status){
            0->{
                dealPayFail()
            }
            1->{
                tvODState.text = getString(R.string.has_pay)
            }
            2->{
                tvODState.text = getString(R.string.order_close)
            }
            3-> tvODState.text = getString(R.string.refund_1)
            11->{
                tvODState.text = getString(R.string.detail_playing)
            }
            13,15,16->{
                tvODScan.isEnabled = true
                tvODState.text = getString(R.string.order_complete)
                tvODScan.text = if (orderDetail.is_appraise == 1) getString(R.string.loook_assessed) else getString(R.string.assess)
            }
            17,18,19->{
                tvODState.text = getString(R.string.order_status_18)
            }
            else->{
                tvODState.text = "-"
            }
        }
        if(orderDetail.trade_status == 0){
            tvODPayLabel.text = getString(R.string.pay_need_label)
            // The amount due comes from two MyBigDecimal.subString calls: first trade_money with
            // discount_money, then that result with coupon_money.
            val payMoney = MyBigDecimal.subString(orderDetail.trade_money,orderDetail.discount_money)
            payCount = MyBigDecimal.subString(payMoney,orderDetail.coupon_money)
            tvODPayMoney.text = "\u00A5$payCount"
        }else{
            tvODPayLabel.text = getString(R.string.pay_label)
            tvODPayMoney.text = "\u00A5${orderDetail.pay_money}"
        }
        tvODFilmTitle.text = orderDetail.film_name
        tvODOrderTime.text = getTimeString(orderDetail.trade_start_time,orderDetail.trade_end_time)
        tvODFilmTime.text = String.format(getString(R.string.order_duration),orderDetail.film_length)
        tvODPayType.visibility = if(orderDetail.pay_type.isNotEmpty()) View.VISIBLE else View.GONE
        tvODPayType.text = String.format(getString(R.string.order_pay_type), orderDetail.pay_type)
        ivODCover.setImageURI(orderDetail.image_url)
        tvODCabin.text = "${orderDetail.cinema_name}（${orderDetail.hall_name}）"
        tvODOrderId.text = orderDetail.trade_id

        // A coupon_id of 0 means no coupon was applied, so the coupon row is hidden.
        if(orderDetail.coupon_id == 0){
            tvODCoupon.visibility= View.GONE
        }else{
            val reduceString = "减${orderDetail.coupon_money}元"
            tvODCoupon.text = getString(R.string.coupon_tip) +reduceString
        }
        tvODAddress.text = orderDetail.cinema_address
        setEvent(orderDetail)
    }

    /**
     * Drops any still-pending poll message before reloading, so one retry cannot queue a second
     * reload.
     */
    private fun reGetPayStatus() {
        handler.removeMessages(1)
        loadData()
    }

    /**
     * Handles status 0 in two ways: before payment it shows the countdown, and after a reported
     * payment success it keeps polling until the status changes or the retries run out.
     */
    private fun dealPayFail() {
        if (isInit){
            //入场时间过了，自动关闭订单
            vODDone.visibility = View.GONE
            vODUndo.visibility = View.VISIBLE
            val effectiveTime = orderDetail.effective_time.toLong()
            tvODCutDown.text = DateUtil.getDateToString(effectiveTime)
            // A remaining time of zero or less means the window has already passed, so the order
            // is closed at once without starting a timer.
            if (effectiveTime > 0){
                timer = CountDown(
                    tvODCutDown.context,
                    object : CountDownInterface{
                        override fun isComplete() {
                            autoComplete()
                        }
                    })
                    .setTotal(effectiveTime)
                    .setTimeFormat(CountDown.CountDownFormat.Minute)
                timer?.startCountDown(tvODCutDown)
            }else{
                autoComplete()
            }
            tvODState.text = getString(R.string.order_no_pay)
        }else{
            vODDone.visibility = View.VISIBLE
            vODUndo.visibility = View.GONE
            tvODScan.isEnabled = false
            // With retryMax 5 at most five delayed reloads are queued. After that isInit goes back
            // to true, so any later load shows the unpaid state again.
            if (retryTime < retryMax){
                retryTime++
                handler.sendEmptyMessageDelayed(1,1000)
                tvODScan.text = resources.getString(R.string.fop_retry)
            }else {
                isInit = true
            }
        }
    }

    /**
     * Runs when the countdown ends or no time is left. commitAllowingStateLoss lets the dialog be
     * added even after the activity state is saved, which a timer callback cannot rule out.
     * Confirm finishes the activity, cancel does nothing, and closeOrder is called without
     * isByHand, so there is no reload here.
     */
    private fun autoComplete() {
        val content = getString(R.string.order_auto_close)
        tvODCutDown.text = "00:00"
        val callBack = object : CallBack{
            override fun confirm() {
                finish()
            }
            override fun cancel() {
            }
        }
        val orderAutoClose = SweepOrderDialogFragment(content,callBack)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(orderAutoClose,"order_auto_close")
        fragmentTransaction.commitAllowingStateLoss()
        closeOrder(orderId)
    }

    /**
     * Runs on every initData, replacing the listeners so that they capture the latest orderDetail.
     */
    private fun setEvent(orderDetail: OrderDetailsData) {
        tvODPay.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A string such as "0.00" parses to 0f and takes the systemPay path with the
                // order's coupon id; any other amount opens the payment popup.
                if(payCount.toFloat() == 0f) {
                    orderViewModel.systemPay(this@OrderDetailActivity, orderId, orderDetail.coupon_id.toString())
                    orderViewModel.baseModel.observe(this@OrderDetailActivity, Observer {
                        it?.let {
                            loadData()
                            TimeCountDown().isComplete()
                        }
                    })
                }else pay()

            }
        })
        tvODCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Guards against an order whose trade_id came in empty.
                if (orderId.isEmpty()) return
                closeOrderByHand()
            }
        })
        tvODScan.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                submit(orderDetail)
            }
        })
        vODLocation.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The map location is built from the PayOrder extra, not from the loaded detail.
                val cinema = GaodeCinema(
                    payOrder.goods_cinema_id,
                    payOrder.cinema_name,
                    payOrder.cinema_address, "", "", "", "",
                    payOrder.cinema_longitude, payOrder.cinema_latitude
                )
                ARouter.getInstance()
                    .build("/mc_map/mapactivity")
                    .withBoolean("isCanSelectCabin",false)
                    .withSerializable("GaodeCinema", cinema)
                    .navigation()
            }
        })
    }

    /**
     * Only the positive button closes the order; isByHand true makes the screen reload afterwards
     * to show the new status.
     */
    private fun closeOrderByHand() {
        MCConfirmDialog(this).builder().setGone()
            .setTitle().setMsg(resources.getString(R.string.order_close_tips))
            .setNegativeButton(resources.getString(R.string.cancel), null)
            .setPositiveButton(resources.getString(R.string.sure), View.OnClickListener {
                closeOrder(orderId, true)
            })
            .show()
    }

    /**
     * Statuses 1 and 11 go to cabin entry, 13, 15 and 16 open the review page, and any other
     * status does nothing.
     */
    private fun submit(orderDetail: OrderDetailsData) {
        when(orderDetail.trade_status){
            1,11 ->{
                enter()
            }
            13,15,16 ->{
                MCRouterUtils.navigationWithSerializable("/order/assess","PayOrder",payOrder)
            }
        }
    }

    internal fun pay(){
        PayManager(
            activity,
            orderId,
            "",
            object :PayManager.PayResultInterface{
                override fun success() {
                    // Set before loadData so that a status that is still 0 is treated as an
                    // unconfirmed payment and polled, not shown as unpaid.
                    isInit = false
                    loadData()
                    TimeCountDown().isComplete()
                }
                override fun cancel() {
                    ToastHelper.showLong(resources.getString(R.string.hot_pay_cancel))
                }
                override fun failed() {
                    ToastHelper.showLong(resources.getString(R.string.hot_pay_fail))
                }
            }).showPopupWindow()
    }

    private fun enter() {
        val params = HashMap<String, Any>()
        params["orderIds"] = orderId
        // Passes the order id under the key "orderIds" and opens the target for a result.
        MCRouterUtils.navigationActivityResult(activity, "/mrequestcabin/main", params)
    }


    /**
     * Timestamps are in seconds, so they are multiplied by 1000. The date comes from the end time
     * only, and hours are not zero-padded: a start at 9:05 and an end at 11:00 give the date, two
     * spaces, then "9:05-11:00", all in the device's default time zone.
     */
    private fun getTimeString(startTime: Long, endTime: Long): String {
        val startTimeItem = Date(startTime * 1000)
        val endTimeItem = Date(endTime * 1000)

        val startCalendar = Calendar.getInstance()
        startCalendar.time = startTimeItem

        val endCalendar = Calendar.getInstance()
        endCalendar.time = endTimeItem

        val year = endCalendar.get(Calendar.YEAR)
        var month = endCalendar.get(Calendar.MONTH) + 1
        val mStringMonth = if (month < 10) "0$month" else month.toString()

        var day = endCalendar.get(Calendar.DAY_OF_MONTH)
        val mStringDay = if (day < 10) "0$day" else day.toString()

        val mStartMinute = startCalendar.get(Calendar.MINUTE)
        val mStringStartMinute = if (mStartMinute < 10) "0$mStartMinute" else mStartMinute.toString()

        val mEndMinute = endCalendar.get(Calendar.MINUTE)
        val mStringEndMinute = if (mEndMinute < 10) "0$mEndMinute" else mEndMinute.toString()

        return "$year-$mStringMonth-$mStringDay  " +
                "${startCalendar.get(Calendar.HOUR_OF_DAY)}:$mStringStartMinute-" +
                "${endCalendar.get(Calendar.HOUR_OF_DAY)}:$mStringEndMinute"
    }

    /**
     * Only a manual close reloads on the result; an automatic close leaves the screen to the
     * dialog, whose confirm finishes the activity.
     */
    private fun closeOrder(tradeId :String,isByHand : Boolean = false){
        orderViewModel.closeOrder(tradeId)
        orderViewModel.closeOrderModel.observe(this@OrderDetailActivity, Observer {
            if (isByHand){
                loadData()
            }
        })
    }


    /**
     * EventBus subscriber on the main thread; only the EventCode.FINISH code closes this screen,
     * and other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish(event: MCEvent<*>) {
        if (event.code == EventCode.FINISH){
            finish()
        }
    }
}
