/*
 * Drives the device-control screens for one order by checking the saved order, resolving its hall,
 * reading device state and sending commands, and it reports to the page through
 * CommonControllerInterface. reGetDeviceState is the entry point: it loads the order detail and
 * validates it in tradeInfo, then reads state once or starts a polling loop. sendCMD sends a
 * command and, in LOOPMODE, restarts that loop, which calls getDeviceState once a second until
 * stopping is set or loopMax polls have run. stopping, loopTime and the CompositeDisposable are
 * shared by the loop, the dialog and dispose, and every error path shows a dialog after dispose
 * has stopped the loop.
 */
package com.obvenia.controller

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.obvenia.common.entry.controller.DeviceData
import com.obvenia.common.entry.controller.DeviceEntry
import com.obvenia.common.entry.order.OrderDetailsEntry
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.model.ControllerViewModel
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.ControllerApis
import com.obvenia.common.widget.MCLoading
import com.obvenia.common.widget.SubscribeDialogFragment
import com.obvenia.common.widget.timerdialog.DialogCallBack

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.util.concurrent.TimeUnit

class CommonController(
    private val context: Context,
    private val commonControllerInterface: CommonControllerInterface,
    private var hallId: String = "",
    private var tradeId: String = "",
    private val pageSource: PageSource = PageSource.CONTROLLERV2FRAGMENT
) {
    /**
     * While true, a device-state response goes to initPage on the main fragment; sendCMD clears it
     * so that later responses go to fetch.
     */
    var initPage = true
    var LOOPMODE = false
    private var mLoading = MCLoading(context).builder()
    private var loopLoading = MCLoading(context).builder()
    private lateinit var disposable: CompositeDisposable
    var loopTime = 0
    /**
     * Poll budget per loop, fixed at construction: 5 if SpHelper.initIntoCabin was set when the
     * controller was created, otherwise 8.
     */
    var loopMax = if (SpHelper.initIntoCabin) 5 else 8
    /**
     * Set by dispose and the error paths; once it is true, responses are no longer forwarded to
     * fetch and the loop's takeWhile ends the stream.
     */
    var stopping = false

    /**
     * Passed back with fetch so the page knows which command the refreshed state answers; sendCMD
     * updates it.
     */
    private var currentCmdType = CmdType.CHANGEVOLUME

    private val controllerViewModel = ControllerViewModel()
    private lateinit var deviceEntry: DeviceData
    /**
     * Requests state for the current hallId; the loop calls it once per tick, and tradeInfo calls
     * it once directly.
     */
    private fun getDeviceState() {
        val params: MutableMap<String, String> = HashMap()
        params["version"] = "1.3"
        params["hall_id"] = hallId
        val apis = MCHttpManager.create(ControllerApis::class.java)
        MCHttpManager.request(apis.getDeviceState(params), object : ListCallback<DeviceEntry> {
            override fun onResponse(data: DeviceEntry) {
                deviceEntry = data.data
                when (pageSource) {
                    PageSource.CONTROLLERV2FRAGMENT -> {
                        if (initPage) {
                            commonControllerInterface.initPage(deviceEntry)
                        } else {
                            if (!stopping) {
                                commonControllerInterface.fetch(deviceEntry, currentCmdType)
                            }
                        }
                    }
                    PageSource.CONTROLLIGHT, PageSource.CONTROLAIR -> {
                        if (!stopping) {
                            commonControllerInterface.fetch(deviceEntry, currentCmdType)
                        }
                    }
                }
            }

            override fun onError(state: Int, msg: String) {
                iKnow(msg, ActionType.CLOSE)
                stopping = true
            }

        })
    }

    /**
     * Stops polling and hides both loading indicators before showing the tips dialog; on confirm,
     * RETRY reruns the whole order check, while CLOSE clears the saved trade id and finishes the
     * page, and CLOSE also hides the cancel button.
     */
    private fun iKnow(msg: String, actionType: ActionType = ActionType.RETRY) {
        dispose()
        val subscribeDialogFragment =
            SubscribeDialogFragment(object : DialogCallBack {
                override fun initDialog(
                    tvTitle: TextView,
                    tvContent: TextView,
                    cancel: TextView,
                    confirm: TextView,
                ) {
                    tvContent.text = msg
                    cancel.text = context.resources.getString(R.string.cancel)
                    confirm.text = context.resources.getString(R.string.sure)
                    tvTitle.text = context.resources.getString(R.string.common_tips)
                    if (actionType == ActionType.CLOSE) {
                        cancel.visibility = View.GONE
                    }
                }

                override fun confirm() {
                    when (actionType) {
                        ActionType.RETRY -> {
                            reGetDeviceState()
                        }
                        ActionType.CLOSE -> {
                            stopping = true
                            SpHelper.userTradeId = ""
                            commonControllerInterface.finishPage(msg)
                        }
                    }
                }

                override fun cancel() {
                }
            })
        // The dialog is shown only when context provides a fragment manager; for any other Context
        // nothing is displayed.
        val fm = when (context) {
            is Fragment -> {
                context.fragmentManager
            }
            is FragmentActivity -> {
                context.supportFragmentManager
            }
            else -> null
        }
        fm?.let {
            it.beginTransaction()?.apply {
                add(subscribeDialogFragment, "control_over")
                // commitAllowingStateLoss lets the dialog be added even after the host has saved
                // its state.
                commitAllowingStateLoss()
            }
        }
    }

    /**
     * Resets stopping so the new cycle can forward responses; a null or empty saved trade id ends
     * the page with the no-device message instead of querying.
     */
    fun reGetDeviceState() {
        stopping = false

        tradeId = SpHelper.userTradeId ?: ""
        if (tradeId.isEmpty()) {
            SpHelper.initIntoCabin = false
            commonControllerInterface.finishPage(context.resources.getString(R.string.mr_no_device))
            return
        }
        commonControllerInterface.setTrade(tradeId)
        getTradeInfo(tradeId)
    }

    private fun getTradeInfo(tradeId: String) {
        // Requires context to be a LifecycleOwner; the loading indicator is dismissed on every
        // emitted model.
        mLoading.show()
        controllerViewModel.getOrderDetail(tradeId)
        controllerViewModel.orderDetailModel.observe(
            context as LifecycleOwner,
            { model ->
                mLoading.dismiss()
                // A model without orderDetailsEntry means the lookup failed, so its msg is shown
                // and the page closes.
                if (null == model.orderDetailsEntry) {
                    iKnow(model.msg, ActionType.CLOSE)
                    return@observe
                }
                model.orderDetailsEntry?.let {
                    tradeInfo(it)
                }
            })
    }

    private fun tradeInfo(
        orderDetails: OrderDetailsEntry,
    ) {
        var availble = true
        // The order is unavailable once timestamp passes trade_end_time by more than 15*60*60 =
        // 54000; for example, an end of 100000 allows timestamps up to 154000.
        if (orderDetails.timestamp.toInt() > orderDetails.data.trade_end_time + 15 * 60 * 60) {
            availble = false
        }

        when (orderDetails.data.trade_status) {
            // Only statuses 1, 10 and 11 keep the order usable; every other status closes the
            // page.
            1, 10, 11 -> {

            }
            else -> {
                availble = false
            }
        }

        if (!availble) {
            val msg = context.resources.getString(R.string.mr_no_device)
            iKnow(msg, ActionType.CLOSE)
            return
        }

        // The hall id from the order replaces the constructor value and is used for all later
        // state and control requests.
        hallId = orderDetails.data.goods_hall_id.toString()
        commonControllerInterface.setHall(hallId)
        // The flag is consumed here, so polling on entry happens once; a fresh CompositeDisposable
        // is needed because a disposed one rejects new subscriptions.
        if (SpHelper.initIntoCabin) {
            SpHelper.initIntoCabin = false
            disposable = CompositeDisposable()
            loopDeviceStatus()
        } else {
            getDeviceState()
        }
    }

    interface CommonControllerInterface {
        fun finishPage(msg: String)
        fun initPage(deviceData: DeviceData)//初始化各页面
        fun setTrade(tradeId: String)
        fun setHall(hallId: String)
        fun fetch(deviceData: DeviceData, cmdType: CmdType)
        fun noLoopModeFetch(cmdType: CmdType, result: Boolean = true)
    }

    fun sendCMD(cmd: String, dataVal: String = "", cmdType: CmdType = CmdType.CHANGEVOLUME) {
        // Marks the page as initialized so that responses now go to fetch with this cmdType.
        initPage = false
        currentCmdType = cmdType
        controllerViewModel.deviceControl(hallId, tradeId, cmd, dataVal)
        controllerViewModel.baseModel.observe(context as LifecycleOwner, {
            // A null model is treated as a network failure, and the dialog offers a retry of the
            // whole order check.
            if (it == null) {
                dispose()
                iKnow("网络异常，请重新获取", ActionType.RETRY)
            } else {
                // Outside loop mode the page is told at once that the command succeeded; in loop
                // mode, state is polled to confirm it.
                if (!LOOPMODE) {
                    commonControllerInterface.noLoopModeFetch(cmdType, true)
                } else {
                    stopping = false
                    disposable = CompositeDisposable()
                    loopDeviceStatus()
                }
            }
        })
    }

    /**
     * loopTime counts polls and is reset to 0 on dispose or completion, so the next loop starts
     * with its full budget.
     */
    private fun loopDeviceStatus() {
        loopLoading.setShowMsg().show()

        disposable.add(
            loopService().doOnDispose {
                loopTime = 0
            }.subscribeWith(object : DisposableObserver<Long>() {
                override fun onNext(t: Long) {
                    loopTime++
                    getDeviceState()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                    loopTime = 0
                }
            })
        )
    }

    /**
     * Stops the loop and hides both indicators; the isInitialized check covers calls made before
     * any loop has created the lateinit disposable.
     */
    fun dispose() {
        loopTime = 0
        stopping = true
        mLoading.dismiss()
        loopLoading.dismiss()
        if (::disposable.isInitialized) {
            disposable.dispose()
            disposable.clear()
        }
    }

    /**
     * Emits at once and then every second; takeWhile checks before each tick, so with loopMax 5,
     * ticks 0 to 4 run five polls, and tick 5 sees loopTime 5, calls dispose and ends. Items are
     * delivered on the main thread.
     */
    private fun loopService(): Observable<Long> {
        return Observable.interval(
            0, 1, TimeUnit.SECONDS
        ).takeWhile {
            val over = stopping || loopTime >= loopMax
            if (over)
                dispose()
            !over
        }.observeOn(AndroidSchedulers.mainThread())
    }
}

/**
 * Maps "1" to the open label and any other value, including empty, to the close label.
 */
fun parseStatus(status: String, context: Context): String {
    return when (status) {
        "1" -> context.getString(R.string.mr_open)
        else -> context.getString(R.string.mr_close)
    }
}

/**
 * Maps an air-mode code to its label; codes outside 0 to 3 give an empty string.
 */
fun parseAir(mode: Int, context: Context): String {
    return when (mode) {
        0 -> context.getString(R.string.mr_ac_auto)
        1 -> context.getString(R.string.mr_ac_mode_cool)
        2 -> context.getString(R.string.mr_ac_mode_hot)
        3 -> context.getString(R.string.mr_ac_mode_wind)
        else -> ""
    }
}

/**
 * Maps an air mode to its icon type; 0, which parseAir labels as auto, and unknown codes both give
 * ControlType.NONE.
 */
fun parseAirIcon(mode: Int): ControlType {
    return when (mode) {
        1 -> ControlType.AIR_COOL
        2 -> ControlType.AIR_HOT
        3 -> ControlType.AIR_WIND
        else -> ControlType.NONE
    }
}
