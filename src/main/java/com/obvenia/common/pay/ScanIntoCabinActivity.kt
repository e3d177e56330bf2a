/*
 * Base activity for screens that open a cabin by scanning a code. startScan and openCabin both
 * navigate for a result with REQUEST_MAIN. onActivityResult then parses the scanned text as URI
 * parameters. When both cinema_id and hall_id are present, it passes them with the returned
 * tradeId to HttpRequestHelper.openDoor; otherwise it shows a scan error toast.
 */
package com.obvenia.common.pay

import android.content.Intent
import android.view.View

import com.obvenia.common.R
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.helper.HttpRequestHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.MCUtils

/**
 * 扫码进入电影仓的父类
 */
@Suppress("NAME_SHADOWING", "PropertyName")
abstract class ScanIntoCabinActivity : BaseActivity() {

    /**
     * 开始扫码
     * @param view 扫码的按钮
     */
    fun startScan(view: View) {
        // Only attaches the listener, so navigation starts on each later click, whereas openCabin
        // navigates at once.
        view.setOnClickListener(View.OnClickListener {
            MCRouterUtils.navigationActivityResult(
                this@ScanIntoCabinActivity,
                MCRouterConstant.REQUEST_MAIN
            )
        })
    }

    /**
     * 开门
     */
    fun openCabin() {
        MCRouterUtils.navigationActivityResult(this, MCRouterConstant.REQUEST_MAIN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            super.onActivityResult(requestCode, resultCode, data)
        }
        // Handles only request code 100 with a non-null Intent; any other result is ignored here.
        if (requestCode == 100 && data != null) {
            val data_cabin = data.getStringExtra("result")//扫码的结果
            val params = MCUtils.getUriParams(data_cabin)
            // If the Intent has no tradeId extra, getStringExtra yields null and that null is
            // passed on to openDoor.
            val tradeId = data.getStringExtra("tradeId")//订单号
            /*如果有影院id并且有设备id才发起开门*/
            val cinema_id = "cinema_id"
            val hall_id = "hall_id"
            if (params.containsKey(cinema_id) && params.containsKey(hall_id)) {
                HttpRequestHelper.openDoor(this, this, params, tradeId)
            } else {
                ToastHelper.showLong(getString(R.string.common_err_zxing))
            }
        }
    }
}
