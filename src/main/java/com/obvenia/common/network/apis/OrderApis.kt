/*
 * Declares Retrofit form-encoded POST calls for refunding, closing, listing and detailing orders,
 * for posting and fetching movie evaluations, and for binding a coupon. Each map becomes the form
 * body, and each reply is parsed into its named type and emitted through an RxJava Observable once
 * subscribed.
 */
package com.obvenia.common.network.apis

import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.order.CommentEntry
import com.obvenia.common.entry.order.OrderDetailsEntry
import com.obvenia.common.entry.order.PayOrderEntry
import com.obvenia.common.pay.entry.CloseOrderEntry

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * getOrderList and evaluate both return PayOrderEntry, so replies from both paths are parsed into
 * the same type. refund, comment and bindCoupon take a HashMap, so a Kotlin caller holding a plain
 * Map must copy it first. An empty map still sends a POST, with an empty form body.
 */
interface OrderApis {


    /**
     * POST
     * 提交退单信息
     */
    @FormUrlEncoded
    @POST("api/v2/order/refund")
    fun refund(@FieldMap params: HashMap<String, String>): Observable<BaseResponse>


    /**
     * POST
     * 关闭订单
     */
    @FormUrlEncoded
    @POST("api/v2/order/close")
    fun closeOrder(@FieldMap par: Map<String, String>): Observable<CloseOrderEntry>


    /**
     * Post
     * 获取订单列表
     */
    @FormUrlEncoded
    @POST("api/v2/order/my_list")
    fun getOrderList(@FieldMap par: Map<String, String>): Observable<PayOrderEntry>


    /**
     * Post
     * 给订单 评论
     */
    @FormUrlEncoded
    @POST("api/v2/profile/movie_evaluate")
    fun comment(@FieldMap requestParams: HashMap<String, String>): Observable<CommentEntry>


    /**
     * Post
     * 获取评论结果
     */
    @FormUrlEncoded
    @POST("api/v2/profile/post_movie_evaluate")
    fun evaluate(@FieldMap par: Map<String, String>): Observable<PayOrderEntry>


    /**
     * POST
     * 获取订单详情
     */
    @FormUrlEncoded
    @POST("api/v2/order/detail")
    fun getOrderDetails(@FieldMap pars: Map<String, String>): Observable<OrderDetailsEntry>

    /**
     * Post
     * 绑定优惠券
     */
    @FormUrlEncoded
    @POST("api/v2/pay/bindCoupon")
    fun bindCoupon(@FieldMap hashMap: HashMap<String, String>): Observable<BaseResponse>
}
