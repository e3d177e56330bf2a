/*
 * This screen opens a hall's door lock and waits for confirmation. initView starts two loops: an
 * RxJava interval that polls the lock state once a second, and a background thread that fills a
 * seek bar by one percent every 100 ms. When the lock reports "1", the screen saves the trade id,
 * posts a finish event and a scan-controller event, and closes. If the window of totalTime seconds
 * passes without that, a retry button appears; it resends the open-door request and closes the
 * screen. The flags opened and currTime are shared between the poller and the response callbacks.
 */
package com.obvenia.mrequestcabin

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import com.blankj.utilcode.util.LogUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.controller.DeviceEntry
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.HttpRequestHelper
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.ControllerApis
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mrequestcabin.entry.ScanControllEntry
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_open_cabin.*
import java.util.HashMap
import java.util.concurrent.TimeUnit

@ARouterAnnotation
@Route(path = MCRouterConstant.OPEN_DEVICE)
class OpenCabinActivity : BaseActivity() {
    /**
     * Progress runs from 0 to 100 and is reset to 0 by retry; 100 steps of 100 ms take about 10
     * seconds.
     */
    var currentProgress = 0
    /**
     * Set in the success callback and read by the interval's takeWhile, so polling stops at the
     * next tick.
     */
    private var opened = false

    @JvmField
    var hall_id: String = ""

    @JvmField
    var trade_id: String = ""

    @JvmField
    var cinemaId: String = ""

    override fun getLayoutId() = R.layout.activity_open_cabin

    /**
     * The polling window is in seconds; currTime holds the index of the latest interval tick.
     */
    private var totalTime: Long = 10
    private var currTime: Long = 0

    private val hashMap: HashMap<String, String> = HashMap()

    override fun getLoadingView(): MCLoadStateView? = null

    override fun initView() {
        mHotVideoCv.setTitle(R.string.mr_scan_title)
        bindEvent()
        // An extra replaces the injected value only when it is present; otherwise the current
        // value stays.
        hall_id = intent.getStringExtra("hall_id") ?: hall_id
        trade_id = intent.getStringExtra("trade_id") ?: trade_id

        hashMap["version"] = "1.3"
        hashMap["hall_id"] = hall_id
        loopOpen()
        mSeekBar.setPadding(0, 0, 0, 0)
        loopProcess()
    }

    private fun bindEvent() {
        // Retry sends the open-door request with hall and cinema ids plus the trade id, then
        // closes at once without waiting for a result.
        vRetry.setOnClickListener {
            // 隐藏重试按钮和显示等待提示语
            vRetry.visibility = View.GONE
            tvWait.visibility = View.VISIBLE
            // 打开影厅门锁
            currentProgress = 0
            currTime = 0
            val hashMap: HashMap<String, String> = HashMap()
            hashMap["hall_id"] = hall_id
            hashMap["cinema_id"] = cinemaId
            HttpRequestHelper.openDoor(this@OpenCabinActivity, this@OpenCabinActivity, hashMap, trade_id)
            finish()
        }
    }

    private fun loopOpen() {
        // Ticks run 0, 1, 2 and onward, the first one immediate. takeWhile sees currTime from the
        // previous tick, so with totalTime 10 the ticks 0 to 10 all request, and tick 11 ends the
        // stream.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .takeWhile { totalTime > currTime && !opened }
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(t: Long) {
                        LogUtils.d("onNext------>第  $t  次轮询")
                        getDeviceState()
                        // Set after the request is sent, so an async response reads the latest
                        // tick, not the one that asked.
                        currTime = t
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    private fun loopProcess() {
        Thread {
            while (true) {
                Thread.sleep(100)
                if (currentProgress >= 100) {
                    break
                }
                currentProgress += 1
                runOnUiThread {
                    mSeekBar.progress = currentProgress
                }
            }
        }.start()
    }

    /**
     * 获取门锁状态
     */
    private fun getDeviceState() {
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["version"] = "1.3"
        hashMap["hall_id"] = hall_id
        val apis = MCHttpManager.create(ControllerApis::class.java)
        MCHttpManager.request(apis.getDeviceState(hashMap), object : ListCallback<DeviceEntry> {
            override fun onResponse(t: DeviceEntry) {
                LogUtils.e("轮询结果" + t.data)
                // A response that arrives after tick 10 without status "1" ends waiting and offers
                // retry.
                if (currTime >= totalTime && t.data.lock_status != "1") {
                    tvWait.visibility = View.GONE
                    vRetry.visibility = View.VISIBLE
                    return
                }
                if (t.data.lock_status.isNotEmpty() && t.data.lock_status == "1") {
                    // 开门成功
                    opened = true
                    openLock.visibility = View.INVISIBLE
                    closeLock.visibility = View.VISIBLE
                    SpHelper.userTradeId = trade_id
                    SpHelper.initIntoCabin = true

                    // FINISH goes first, then SCAN_CONTROLLER with position 2 and the hall and
                    // trade ids.
                    EventBusHelper.sendEvent(MCEvent(EventCode.FINISH, data = null))
                    EventBusHelper.sendEvent(MCEvent(EventCode.SCAN_CONTROLLER, data = ScanControllEntry(2, hall_id, trade_id)))
                    // 关闭页面
                    finish()
                }
            }

            override fun onError(state: Int, msg: String) {
                ToastHelper.showShort(msg)
                // Errors during the window only show a toast; polling goes on until the window
                // ends.
                if (currTime >= totalTime) {
                    //  结束此页面
                    finish()
                }
            }
        })
    }
}
