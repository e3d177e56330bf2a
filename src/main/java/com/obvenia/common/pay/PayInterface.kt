/*
 * Declares Retrofit form-encoded POST endpoints that fetch payment parameters from the server;
 * each returns an Observable of the WeChat or Alipay entry that PayManager hands to the matching
 * payment SDK.
 */
package com.obvenia.common.pay

import com.obvenia.common.pay.entry.AliPayEntry
import com.obvenia.common.pay.entry.WechatPayEntry

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayInterface {

    /**
     * 唤起微信支付
     */
    @FormUrlEncoded
    @POST("api/v2/pay/wechat")
    fun payToWeCat(@FieldMap pars: Map<String, String>): Observable<WechatPayEntry>

    /**
     * 唤起支付宝支付
     */
    @FormUrlEncoded
    @POST("api/v2/pay/alipay")
    fun payToAliPay(@FieldMap pars: Map<String, String>): Observable<AliPayEntry>
}
