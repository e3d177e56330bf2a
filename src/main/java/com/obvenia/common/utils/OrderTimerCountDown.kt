/*
 * Counts down from sec once per second and writes the remaining minutes and seconds into mTextView
 * on the main thread in one of three text styles. At the end it signals through mHandler or the
 * event bus, depending on code. run builds the Flowable and subscribes to it; onNext feeds
 * checkSecond, and onComplete calls complete.
 */
package com.obvenia.common.utils

import android.os.Handler
import android.os.Message
import android.text.Html
import android.widget.TextView

import com.obvenia.common.base.BaseLoadingHandler
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class OrderTimerCountDown constructor(private val orderId: String,
                                      private val mTextView: TextView,
                                      private val mHandler: Handler,
                                      private val sec: Long,
                                      private val style: Int,
                                      private val color: String,
                                      private val code: Int = 0) {

    /**
     * Set in onSubscribe and cancelled only in onComplete.
     */
    private var mSubscription: Subscription? = null

    fun run() {
        // interval emits 0 at once and then one value per second. take(sec) lets t = 0..sec-1
        // through, and map turns these into sec down to 1. For sec = 3, the text shows 00:03,
        // 00:02 and 00:01 at 0, 1 and 2 seconds, and complete fires right after the third item.
        // With sec = 0 the stream completes at once and the text is never set.
        Flowable.interval(0, 1, TimeUnit.SECONDS)//从0开始每秒发送一个事件
                .onBackpressureBuffer()//如果处理不了会等待，不会抛异常
                .take(sec)//时长
                .map { t -> sec - t }//将发送事件0,1,2,3,...4变为sec-0,sec-1,sec-2,...sec-4
                .observeOn(AndroidSchedulers.mainThread())//发送的事件在主线程中处理
                .subscribe(object : Subscriber<Long> {
                    override fun onSubscribe(s: Subscription?) {
                        mSubscription = s
                        s?.request(java.lang.Long.MAX_VALUE)//处理无限个事件
                    }

                    override fun onNext(aLong: Long?) {
                        checkSecond(aLong!!)
                    }

                    override fun onComplete() {
                        mSubscription?.cancel()//取消订阅
                        complete()
                    }

                    // An error is only printed, and complete is not called.
                    override fun onError(t: Throwable?) {
                        t?.printStackTrace()
                    }
                })
    }

    private fun checkSecond(second: Long) {
        if (second == 0L) {
            complete()
        } else {
            // Minutes wrap at the hour and hours are not shown: 3725 seconds prints as 02 and 05.
            val mm = java.lang.String.format("%02d", second / 60 % 60)
            val ss = java.lang.String.format("%02d", second % 60)
            when (style) {
                0 -> mTextView.text = Html.fromHtml("支付剩余<font color=\'$color\'><big>${mm}分${ss}秒</big></font>")

                1 -> mTextView.text = "支付剩余时间${mm}:${ss}分钟"

                else -> mTextView.text = "${mm}分${ss}秒"

            }
        }

    }

    private fun complete() {
        // Code 0 posts MESSAGE_REFRESH_TIMER to mHandler, and code 1 sends the auto-close event
        // with orderId. Any other code does nothing.
        when (code) {
            0 -> {
                mHandler.sendMessage(Message.obtain().apply {
                    what = BaseLoadingHandler.MESSAGE_REFRESH_TIMER
                })
            }
            1 -> {
                EventBusHelper.sendEvent(MCEvent(EventCode.AUTO_CLOSE_ORDER_EVENT_CODE, orderId))
            }
        }
    }

}
