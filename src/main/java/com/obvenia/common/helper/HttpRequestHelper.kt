/*
 * Requests a door opening for a hall and acts on the result. On success it routes to the device
 * screen, and on failure it logs the error and shows it to the user. A new CommonViewModel is made
 * for each call, and its openDoorModel LiveData is observed with the caller's lifecycle owner. The
 * observer branches on whether requestEntry is present.
 */
package com.obvenia.common.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.model.CommonViewModel
import com.obvenia.common.pay.entry.OpenDoorModel
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.widget.OrderDialogView
import com.obvenia.common.widget.ScanResultDialogView

object HttpRequestHelper {

    fun openDoor(act: BaseActivity, owner: LifecycleOwner, map: HashMap<String, String>, tradeId: String? = null) {
        val model = CommonViewModel()
        // Missing ids become empty strings, which are still sent in the request and still put into
        // the route params.
        val hall_id = map["hall_id"] ?: ""
        val cinema_id = map["cinema_id"] ?: ""
        model.openDoor(hall_id, cinema_id, tradeId)
        // The observation is tied to owner's lifecycle, so nothing is delivered after owner is
        // destroyed. Every emission runs this branching again.
        model.openDoorModel.observe(owner, object : Observer<OpenDoorModel> {
            override fun onChanged(openDoorModel: OpenDoorModel) {
                if (openDoorModel.requestEntry != null) {
                    val params = hashMapOf<String, Any>()
                    params["hall_id"] = hall_id
                    params["cinema_id"] = cinema_id
                    openDoorModel.requestEntry?.let {
                        // trade_id comes from the first data item only. With null or empty data,
                        // the route gets only hall_id and cinema_id.
                        if (!it.data.isNullOrEmpty()) {
                            params["trade_id"] = it.data[0].trade_id
                        }
                        MCRouterUtils.navigationActivity(MCRouterConstant.OPEN_DEVICE, params)
                    }
                } else {
                    val account = MCUtils.getAccount()
                    // Each failure is reported with the user, cinema, hall, state code and message
                    // before any UI is shown.
                    MCUtils.postBugly("device open get net error:  [user_id] ${account?.user_id}  [cinema] $cinema_id [hall] $hall_id [code] ${openDoorModel.state} [msg] ${openDoorModel.msg}")
                    // State 5 opens the scan-result dialog. States 0, 2, 3, 4 and 9 open the order
                    // dialog, with the state passed on. Any other state shows a long toast, which
                    // is skipped when msg is null or empty.
                    when (openDoorModel.state) {
                        0, 9, 2, 3, 4 -> {
                            //弹窗
                            OrderDialogView(act, openDoorModel.msg, cinema_id, openDoorModel.state).showPopupWindow()
                        }
                        5 -> {
                            ScanResultDialogView(act, openDoorModel.msg, cinema_id).showPopupWindow()
                        }
                        else -> ToastHelper.showLong(openDoorModel.msg)
                    }
                }
            }
        })

    }

}
