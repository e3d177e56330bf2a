/*
 * Shows a bottom popup offering Alipay or WeChat Pay for one trade and reports the outcome through
 * PayResultInterface. A click on either card shows the loading dialog, dismisses the popup and
 * posts trade_id, coupon_id and a version field through PayInterface via MCHttpManager. On a
 * response the loading dialog closes and the returned fields are copied into the EasyPay info
 * object for that channel, whose failed, cancel and success callbacks are forwarded unchanged. On
 * an error the loading dialog closes and the server message is shown as a toast. tradeId and
 * couponId are read when the click happens, so values set before a click go into that request.
 */
package com.obvenia.common.pay

import android.view.Gravity
import android.view.View
import android.view.animation.Animation

import androidx.cardview.widget.CardView

import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.R
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.pay.entry.AliPayEntry
import com.obvenia.common.pay.entry.WechatPayEntry
import com.obvenia.common.widget.MCLoading
import com.xgr.alipay.alipay.AliPay
import com.xgr.alipay.alipay.AlipayInfoImpli
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.easypay.wxpay.WXPay
import com.xgr.easypay.wxpay.WXPayInfoImpli

import razerdp.basepopup.BasePopupWindow

/**
 * 支付管理类
 */
@Suppress("UNUSED")
class PayManager(val activity: BaseActivity, var tradeId: String, var couponId: String, private val mPayResultInterface: PayResultInterface) : BasePopupWindow(activity), View.OnClickListener {

    /**
     * Created last in init, after bindEvent; shown on a card click and dismissed by whichever of
     * onResponse or onError runs.
     */
    private lateinit var mLoading: MCLoading

    /**
     * Receives only the three results EasyPay reports; none of them fires when the server request
     * itself fails, which only shows a toast.
     */
    interface PayResultInterface {
        /**
         * 唤起失败
         */
        fun failed()

        /**
         * 取消支付
         */
        fun cancel()

        /**
         * 支付成功
         */
        fun success()
    }

    init {
        setPopupGravity(Gravity.BOTTOM)
        bindEvent()
        mLoading = MCLoading(activity).builder()
    }

    override fun onCreateShowAnimation(): Animation {
        // Moves the popup from a vertical offset of 1 to 0 over a duration of 50; the dismiss
        // animation runs 0 to 1, so the popup leaves the way it came in.
        return getTranslateVerticalAnimation(1f, 0f, 50)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 50)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pay_item)
    }

    /**
     * 绑定事件
     */
    private fun bindEvent() {
        findViewById<CardView>(R.id.vAliPay).setOnClickListener(this)
        findViewById<CardView>(R.id.vWechatPay).setOnClickListener(this)
    }

    /**
     * A click on any other view id starts no request and only dismisses the popup.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.vAliPay -> {
                mLoading.show()
                payToAlipay()
            }
            R.id.vWechatPay -> {
                mLoading.show()
                payToWeCat()
            }
            else -> {
            }
        }
        // Runs right after either request has been started, so the popup closes while the request
        // is still pending; results arrive through the callback objects created in the pay
        // methods.
        dismiss()
    }

    /**
     * 唤起微信支付
     */
    private fun payToWeCat() {
        // Same three form fields as the Alipay request; version is always sent as the same fixed
        // string.
        val map: MutableMap<String, String> = HashMap()
        map["version"] = "1.3"
        map["trade_id"] = tradeId
        map["coupon_id"] = couponId
        // The Observable from PayInterface is passed to MCHttpManager.request with a ListCallback,
        // whose onResponse receives the parsed entry and whose onError receives a state and a
        // message.
        MCHttpManager.request(MCHttpManager.create(PayInterface::class.java).payToWeCat(map),
            object : ListCallback<WechatPayEntry> {
                override fun onResponse(data: WechatPayEntry) {
                    mLoading.dismiss()
                    // The WXPay instance takes the app id from ObveNiaConstants, while the info
                    // object separately takes the appid returned in the response.
                    val easyPay = WXPay.getInstance(activity, ObveNiaConstants.WX_APPID)
                    val weChatPayInfo = WXPayInfoImpli()
                    // Each server field maps one to one onto WXPayInfoImpli; package is backquoted
                    // because it is a Kotlin keyword, and prepayid and noncestr go to camelCase
                    // properties.
                    data.data.run {
                        weChatPayInfo.timestamp = timestamp
                        weChatPayInfo.sign = sign
                        weChatPayInfo.prepayId = prepayid
                        weChatPayInfo.partnerid = partnerid
                        weChatPayInfo.appid = appid
                        weChatPayInfo.nonceStr = noncestr
                        weChatPayInfo.packageValue = `package`
                    }
                    // The three SDK outcomes are forwarded one to one to the caller's
                    // PayResultInterface, with no extra handling here.
                    EasyPay.pay(easyPay, activity, weChatPayInfo, object : IPayCallback {
                        override fun failed() { mPayResultInterface.failed() }
                        override fun cancel() { mPayResultInterface.cancel() }
                        override fun success() { mPayResultInterface.success() }
                    })
                }

                // state is not used; only the message reaches the user, and the caller's
                // PayResultInterface is not notified.
                override fun onError(state: Int, msg: String) {
                    mLoading.dismiss()
                    ToastHelper.showLong(msg)
                }
            })
    }

    /**
     * 唤起支付宝支付
     */
    private fun payToAlipay() {
        val map: MutableMap<String, String> = HashMap()
        map["version"] = "1.3"
        map["trade_id"] = tradeId
        map["coupon_id"] = couponId
        MCHttpManager.request(MCHttpManager.create(PayInterface::class.java).payToAliPay(map),
            object : ListCallback<AliPayEntry> {
                override fun onResponse(data: AliPayEntry) {
                    mLoading.dismiss()
                    val easyPay = AliPay()
                    val aliPayInfo = AlipayInfoImpli()
                    // Alipay needs only the order string from the response, passed as orderInfo;
                    // nothing else in the entry is read.
                    aliPayInfo.orderInfo = data.data.order_string
                    EasyPay.pay(easyPay, activity, aliPayInfo, object : IPayCallback {
                        override fun failed() { mPayResultInterface.failed() }
                        override fun cancel() { mPayResultInterface.cancel() }
                        override fun success() { mPayResultInterface.success() }
                    })
                }

                override fun onError(state: Int, msg: String) {
                    mLoading.dismiss()
                    ToastHelper.showLong(msg)
                }
            })
    }
}
