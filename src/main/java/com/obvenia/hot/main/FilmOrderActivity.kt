/*
 * Shows an unpaid film order with a payment countdown and lets the user pay, pick a coupon or
 * close the order. initView builds the API client, countdown and leave-confirmation dialog, then
 * loadOrderDetail fetches the order. Only once the order arrives are the buy and coupon handlers
 * wired and coupons loaded, so orderDetail is set before any price math runs. couponId is shared
 * state: it is set from the order, the first available coupon or the chooser result, and it is
 * passed to payment. When the countdown ends, isComplete closes the order and sets
 * isAutoCloseOrder; after that, back no longer prompts and the coupon row no longer opens the
 * chooser.
 */
package com.obvenia.hot.main

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.film.CommonCinema
import com.obvenia.common.entry.order.OrderDetailsData
import com.obvenia.common.entry.profile.Coupon
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.FilmViewModel
import com.obvenia.common.model.OrderViewModel
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.FilmApis
import com.obvenia.common.pay.PayManager
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.CountDown
import com.obvenia.common.utils.CountDownInterface
import com.obvenia.common.utils.DateUtil
import com.obvenia.common.utils.MyBigDecimal
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCConfirmDialog
import com.obvenia.common.widget.OrderDialogView
import com.obvenia.common.widget.SweepOrderDialogFragment
import com.obvenia.common.widget.timerdialog.CallBack
import com.obvenia.common.widget.timerdialog.TimeCountDown
import com.obvenia.couponslib.model.CouponsViewModel
import com.obvenia.hot.R
import kotlinx.android.synthetic.main.activity_film_order.*

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

@Route(path = MCRouterConstant.FILM_ORDER)
@ARouterAnnotation
class FilmOrderActivity : BaseActivity(), CountDownInterface, OrderDialogView.CancleOrder {
    override fun getLayoutId(): Int {
        return R.layout.activity_film_order
    }


    /**
     * Read from the "orderId" intent extra by FilmOrderActivity$$ARouter$$Autowired; every order,
     * coupon and payment call here is keyed on it.
     */
    @Autowired
    @JvmField
    var orderId: String = ""

    private lateinit var hotInterface: FilmApis

    private lateinit var countDown: CountDown


    /**
     * Set only by isComplete once the countdown expires; it makes back leave without the confirm
     * dialog and blocks the coupon chooser.
     */
    private var isAutoCloseOrder = false

    /**
     * Assigned in the order-detail observer, so selectCoupon, setTextMoney and the 1001 result
     * branch need the detail to have loaded first.
     */
    private lateinit var orderDetail: OrderDetailsData

    var activity: FilmOrderActivity = this

    var filmViewModel = FilmViewModel()

    val orderViewModel = OrderViewModel()

    private lateinit var mDialog: MCConfirmDialog


    override fun initView() {
        setSwipeBackEnable(false)
        toolbarFilmOrder.setTitle(R.string.film_order_title)
        // Toolbar navigation goes through the same path as the hardware back button.
        toolbarFilmOrder.setNavigationOnClickListener {
            unFinishPay()
        }

        hotInterface = MCHttpManager.create(FilmApis::class.java)
        countDown = CountDown(this, this)
        mDialog = MCConfirmDialog(this).builder()

        // Choosing cancel here closes the order and then finishes the activity; the positive
        // button's listener does nothing further, so the user stays here to pay.
        mDialog.setGone().setTitle().setMsg(resources.getString(R.string.hot_order_pay_message))
            .setNegativeButton(resources.getString(R.string.comm_pay_cancel),
                View.OnClickListener { closeOrder(true) })
            .setPositiveButton(
                resources.getString(R.string.comm_pay_ok),
                View.OnClickListener { })


        loadOrderDetail()
    }

    /**
     * Coupon passed to payment and binding; it is set to an empty string when the user picks no
     * coupon.
     */
    var couponId = ""
    private fun loadCoupons() {
        val model = ViewModelProviders.of(this).get(CouponsViewModel::class.java)
        model.loadChooseCoupons(orderId, 1, 1)
        model.dataChooseCVM.observe(this, Observer {
            if (it != null && it.data != null && !it.data!!.coupons.isNullOrEmpty()) {
                // When coupons exist, the first one is auto-selected and bound to the order; the
                // label and price update only after the binding call answers non-null.
                val coupon = it.data!!.coupons[0]
                //选中第一张优惠券，绑定
                couponId = coupon.coupon_id
                orderViewModel.bindingCoupon(orderId, coupon.coupon_id)
                orderViewModel.baseModel.observe(this, Observer {
                    if (it != null) {
                        selectCoupon(coupon)
                    }
                })


            } else {
                // With no usable coupons the row reads none available and is disabled, so its
                // click listener cannot open the chooser.
                tvFOCoupon.text = resources.getString(R.string.none_available)
                tvFOCoupon.setTextColor(resources.getColor(R.color.brown_grey))
                ivFOLeft.visibility = View.GONE
                vFOCoupon.isEnabled = false
            }
        })




        // Resets these SpHelper values each time coupons are loaded.
        SpHelper.hallTimeEntry = null
        SpHelper.appointHallId = null
        SpHelper.insureCinema = ""

        //售前购票提醒
        tvFOBuyTips.text =
            String.format(getString(R.string.film_buy_before), SpHelper.playBeforeTime ?: "5")


    }


    /**
     * After auto-close the page just leaves; otherwise it asks whether to abandon the order.
     */
    private fun unFinishPay() {
        if (isAutoCloseOrder) {
            finish()
            return
        }
        mDialog.show()
    }

    override fun onBackPressed() {
        unFinishPay()
    }

    /**
     * 加载订单详情
     */
    private fun loadOrderDetail() {

        filmViewModel.getOrderDetail(orderId)
        // The texts, countdown, coupon id, buy handler and coupon load all start from this
        // callback, and only when orderDetailsEntry is non-null.
        filmViewModel.orderDetailModel.observe(this, Observer { it ->
            TimeCountDown().isComplete()
            it.orderDetailsEntry?.let {
                orderDetail = it.data
                // Start carries the date and end only the time, since both are shown as one range.
                val start = DateUtil.getDateToString(orderDetail.trade_start_time, "yyyy-MM-dd  HH:mm")
                val end = DateUtil.getDateToString(orderDetail.trade_end_time, "HH:mm")
                tvFOTime.text = start + " - " + end
                tvFOHallName.text = orderDetail.cinema_name + "（" + orderDetail.hall_name + "）"
                tvFOAddress.text = orderDetail.cinema_address
                ivFOPoster.setImageURI(orderDetail.image_url)
                tvFOName.text = orderDetail.film_name

                // Money1 keeps the original price; Money2 is the payable amount that coupon
                // selection overwrites and the buy tap parses.
                tvFOMoney1.text = orderDetail.trade_money
                tvFOMoney2.text = orderDetail.trade_money

                // effective_time is the countdown total; isComplete is this activity's
                // CountDownInterface callback for when it runs out.
                countDown.setTotal((orderDetail.effective_time.toLong()))
                    .setTimeFormat(CountDown.CountDownFormat.Minute).startCountDown(tvFOCutDown)

                // Starts from the coupon already on the order; loadCoupons may replace it with the
                // first available coupon.
                couponId = orderDetail.coupon_id.toString()
                bindEvent()
                loadCoupons()
            }
        })
    }

    fun initPayManager() {
        // Pays with the current couponId; success goes to the pay-detail page, while cancel or
        // failure only shows a toast and keeps the order open.
        var payManager = PayManager(this@FilmOrderActivity, orderId, couponId, object : PayManager.PayResultInterface {
            override fun success() {
                paySuccess()
            }

            override fun cancel() {
                ToastHelper.showLong(resources.getString(R.string.hot_pay_cancel))
            }

            override fun failed() {
                ToastHelper.showLong(resources.getString(R.string.hot_pay_fail))
            }

        })
        payManager.showPopupWindow()

    }


    /**
     * Finishes first, then opens the pay-detail page with the same order id.
     */
    fun paySuccess() {
        finish()
        val hashMap = hashMapOf<String, Any>("orderId" to orderId)
        MCRouterUtils.navigationActivity("/film_order_pay/detail", hashMap)
    }

    /**
     * On countdown expiry this closes the order, disables buying, zeroes the timer and shows the
     * auto-close dialog, whose confirm leaves the page.
     */
    override fun isComplete() {
        // All of this is skipped when the activity is already finishing, for example after paying
        // or leaving.
        if (isFinishing) return
        closeOrder()
        btnFOBuy.isEnabled = false
        isAutoCloseOrder = true
        tvFOCutDown.text = "00:00"
        // The leave-confirmation dialog is removed so its cancel cannot issue a second close.
        if (mDialog.isShowing)
            mDialog.dismiss()

        val content = getString(R.string.order_auto_close)
        val callBack: CallBack = object : CallBack {
            override fun confirm() {
                finish()
            }

            override fun cancel() {

            }
        }
        val dialogFragment = SweepOrderDialogFragment(content, callBack)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(dialogFragment, "order_auto_close")
        // commitAllowingStateLoss lets the dialog be added even if the timer fires after state has
        // been saved.
        fragmentTransaction.commitAllowingStateLoss()
    }


    /**
     * 关单
     */
    private fun closeOrder(finish: Boolean = false) {
        // When the close result arrives, other screens get HAND_CLOSE_ORDER_EVENT_CODE with the
        // order id, and the page finishes only if finish is true.
        orderViewModel.closeOrder(orderId)
        orderViewModel.closeOrderModel.observe(this, Observer {
            EventBusHelper.sendEvent(MCEvent(EventCode.HAND_CLOSE_ORDER_EVENT_CODE, orderId))
            if (finish) {
                finish()
            }
        })
    }

    /**
     * 立即支付
     */
    private fun bindEvent() {
        btnFOBuy.isEnabled = true
        btnFOBuy.setOnClickListener {
            // A payable amount of zero is settled by systemPay without the payment window; for
            // example, a 10 coupon on a 10 order gives "0.00". Any other amount opens PayManager.
            if (tvFOMoney2.text.toString().toFloat() == 0f) {
                filmViewModel.systemPay(this, orderId, couponId)
                filmViewModel.baseModel.observe(this, Observer { it ->
                    it?.let {
                        paySuccess()
                    }
                })
            } else {
                initPayManager()
            }
        }

        // Read once when the handlers are bound, not at each tap.
        val commonCinema: CommonCinema? = SpHelper.nearbyCinema

        //打开优惠券选择页
        vFOCoupon.setOnClickListener {
            if (isAutoCloseOrder) return@setOnClickListener
            // Request code 1000; onActivityResult handles result 1000 carrying a coupon, and
            // result 1001 for no coupon.
            MCRouterUtils.navigationActivityResult(
                this,
                "/coupons/choose",
                hashMapOf("orderId" to orderId, "cinemaId" to commonCinema?.id.toString()),
                1000
            )
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancelled chooser, leaves the current coupon untouched.
        if (resultCode !in intArrayOf(1000, 1001))
            return
        if (resultCode == 1000) {
            data?.let {
                val coupon = it.getSerializableExtra("coupon") as Coupon
                couponId = coupon.coupon_id
                selectCoupon(coupon)
            }
        } else if (resultCode == 1001) {
            couponId = ""
            tvFOCoupon.text = resources.getString(R.string.no_used_coupons)
            tvFOCoupon.setTextColor(resources.getColor(R.color.brown_grey))
            // Without a coupon, the payable amount returns to the full trade money.
            tvFOMoney2.text = orderDetail.trade_money
        }
        //绑定优惠券
        orderViewModel.bindingCoupon(orderId, couponId)
    }


    fun selectCoupon(coupon: Coupon) {
        // Type 1 subtracts a fixed amount through setTextMoney. Other types pass the price and
        // preferential_money to MyBigDecimal.mul2 for the payable amount, and the label shows the
        // price minus that amount.
        if (coupon.type == 1) {
            tvFOCoupon.post {
                tvFOCoupon.setTextColor(resources.getColor(R.color.terra_cotta))
                tvFOCoupon.text = "减" + coupon.preferential_money + " 元"
            }
            setTextMoney(coupon.preferential_money)
        } else {
            val preferentialMoney = MyBigDecimal.mul2(
                orderDetail.trade_money.toDouble(),
                coupon.preferential_money.toDouble()
            )
            tvFOCoupon.post {
                tvFOCoupon.setTextColor(resources.getColor(R.color.terra_cotta))
                var qian = MyBigDecimal.subString(orderDetail.trade_money, preferentialMoney)
                tvFOCoupon.text = "减" + qian + "元"
            }
            tvFOMoney2.text = preferentialMoney
        }

    }

    /**
     * 设置优惠金额计算
     */
    private fun setTextMoney(couponsMoney: String = "0") {
        // Worked example: 39.9 - 10 gives "29.90". A coupon above the price shows a negative
        // amount. The point is fixed whatever the device's locale, since the buy tap parses it.
        val money: Float = orderDetail.trade_money.toFloat() - couponsMoney.toFloat()
        val df = DecimalFormat("##0.00", DecimalFormatSymbols(Locale.ROOT))
        tvFOMoney2.text = df.format(money)
    }

    /**
     * Cancel from OrderDialogView closes the order but keeps the page open.
     */
    override fun cancleOrder() {
        closeOrder()
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

}
