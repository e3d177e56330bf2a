/*
 * Exposes native helpers to a WebView's JavaScript. Page scripts can fetch JSON with client, city
 * and auth data, show a styled toast that may also close the host activity, and open the sign-in
 * route. The city id is read once at construction. pageUrl decides whether the token is sent: only
 * a page whose host equals BASE_URL's host gets it, and any other page gets an empty string.
 */
package com.obvenia.mine.entry

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.MCUtils
import com.obvenia.mine.R

class JsCallAndroid(
        private val context: Context,
        /**
         * 为true时，关闭页面时清空剪切板
         */
        private val isCovertCoupon: Boolean = false
) {
    /**
     * 客户端类型
     */
    private val clientID = "1"
    /**
     * 城市id
     */
    private var cityID: String = ""
    /**
     * 当前页面地址，由页面加载时更新；只有本站（BASE_URL）的页面能取到登录凭证
     */
    @Volatile
    var pageUrl: String = ""

    init {
        // Computed once, so a city change after construction never reaches getClientData.
        cityID = setCityID()
    }

    /**
     * 设置城市id
     */
    private fun setCityID() = SpHelper.localCity?.run {
        // A code such as 110100 passes through as "110100", while a shorter code such as 1101
        // gives an empty id.
        if (city_code.toString().length >= 6) city_code.toString() else ""
    } ?: ""

    /**
     * 返回app基础参数
     */
    @JavascriptInterface
    fun getClientData() = packData(JSDATA(clientID, cityID,
            if (Uri.parse(pageUrl).host == Uri.parse(ObveNiaConstants.BASE_URL).host) MCUtils.getAuthToken() else ""))

    /**
     * One-argument overload so scripts can call showToast(msg) and only show the toast.
     */
    @JavascriptInterface
    fun showToast(msg: String?) = showToast(msg, 0)

    /**
     * 弹出客户端toast
     */
    @JavascriptInterface
    fun showToast(msg: String?, ActionType: Int = 0) {
        if (TextUtils.isEmpty(msg)) return
        val toast = Toast(context)
        val view = View.inflate(context, R.layout.view_toast_web, null)
        toast.view = view
        toast.setGravity(Gravity.CENTER, 0, 0)
        val tvToast: TextView = toast.view.findViewById(R.id.tvToast)
        tvToast.text = msg
        toast.duration = Toast.LENGTH_SHORT
        toast.show()

        //执行关闭等操作
        if (ActionType == 1) {
            // A context that is not an Activity fails the cast, and the catch swallows the error,
            // so nothing closes.
            try {
                // 判断Activity有效性
                if ((context as Activity).isFinishing || context.isDestroyed) return
                // Finishes the activity three seconds after the toast appears.
                Handler().postDelayed({ context.finish() }, 3000)

                if (isCovertCoupon) {
                    MCUtils.clearClipboard()
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * 跳转登录页
     */
    @JavascriptInterface
    fun login() {
        MCRouterUtils.navigationActivity("/me/sign")
    }

    /**
     * 序列化为json
     */
    private fun packData(data: JSDATA): String = Gson().toJson(data)

    /**
     * Gson writes these private fields under their own names, so the JSON keys are clientID,
     * cityID, AuthToken and version.
     */
    data class JSDATA(
            private val clientID: String,
            private var cityID: String,
            private val AuthToken: String = MCUtils.getAuthToken(),
            private val version: String = "2.0"
    )


}
