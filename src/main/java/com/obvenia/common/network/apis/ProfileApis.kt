/*
 * Declares Retrofit calls for the account and profile side of the app: verification codes, mobile
 * and third-party sign-in and binding, identity checks, avatar and profile edits, favourites,
 * account lookup, deletion and logout, coupons, feedback, user info, and notices with their push
 * switches. Most calls are form-encoded POSTs built from a string map. authId sends a body built
 * by the caller, saveAvatar sends a multipart upload, and the calls without parameters post an
 * empty body. Each reply is parsed into its named type and emitted through an RxJava Observable
 * once subscribed, and many of the account calls return AccountWrapper.
 */
package com.obvenia.common.network.apis

import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.entry.profile.CancelFailReason
import com.obvenia.common.entry.profile.CouponsEntry
import com.obvenia.common.entry.profile.CouponsNumberEntry
import com.obvenia.common.entry.profile.FavResponse
import com.obvenia.common.entry.profile.MessageEntry
import com.obvenia.common.entry.profile.UnReadEntry
import com.obvenia.common.entry.profile.message.NoticePushStatus
import com.obvenia.common.entry.profile.message.NoticePushSwitch
import com.obvenia.common.entry.profile.message.RecommendNotice
import com.obvenia.common.entry.profile.message.SystemNotice
import com.obvenia.common.entry.profile.message.UnreadNotice

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Several methods share both a path and a reply type: signThird with signThirdV2, bindMobile with
 * bindMobileV2, and unBind3rd with unBind3rdV2. Either name in each pair issues the same request.
 * In saveAvatar, the MultipartBody.Part carries its own name and headers, while version becomes a
 * named part through the registered converter. modify takes a HashMap of Any, and Retrofit turns
 * each value into a field through its string converter, which by default calls toString. A null
 * key or value in any field map makes Retrofit fail the call before it is sent.
 */
interface ProfileApis {


    /**
     * POST
     * 发送验证码
     */
    @POST("api/v2/account/sms/send")
    @FormUrlEncoded
    fun getVerifyCode(@FieldMap requestParams: HashMap<String, String>): Observable<BaseResponse>

    /**
     * POST
     * 手机号一键登录
     */
    @POST("api/v2/account/login/mobileV2")
    @FormUrlEncoded
    fun signIn(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>

    /**
     * POST
     * 微信授权登录
     */
    @POST("api/v2/account/login/unionV2")
    @FormUrlEncoded
    fun signThird(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>

    /**
     * POST
     * 绑定微信
     */
    @POST("api/v2/account/union/bindingV2")
    @FormUrlEncoded
    fun bind3rd(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>

    /**
     * POST
     * 绑定手机号
     */
    @POST("api/v2/account/mobile/bindingV2")
    @FormUrlEncoded
    fun bindMobile(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>


    /**
     * POST
     * 身份认证
     */
    @POST("api/v2/user/authId/index")
    fun authId(@Body body: RequestBody): Observable<AccountWrapper>

    /**
     * POST
     * 更新头像
     */
    @POST("api/v2/profile/modify/avatar")
    @Multipart
    fun saveAvatar(@Part("version") version: String, @Part part: MultipartBody.Part): Observable<AccountWrapper>

    /**
     * POST
     * 修改用户资料
     */
    @POST("api/v2/profile/modify")
    @FormUrlEncoded
    fun modify(@FieldMap requestParams: HashMap<String, Any>): Observable<AccountWrapper>


    /**
     * POST
     * 收藏列表
     */
    @POST("api/v2/profile/favorites_list")
    @FormUrlEncoded
    fun getFavoritesList(@FieldMap requestParams: HashMap<String, String>): Observable<FavResponse>


    /**
     * POST
     * 用户注销时查询用户的账户信息
     */
    @POST("api/v2/account/getAccountInfo")
    fun getAccountInfo(): Observable<CancelFailReason>


    /**
     * POST
     * 用户注销接口
     */
    @POST("api/v2/account/clearAccount")
    fun clearAccount(): Observable<BaseResponse>


    /**
     * POST
     * 退出账户
     */
    @POST("api/v2/account/logout")
    fun logout(): Observable<BaseResponse>

    /**
     * POST
     * 电子券列表
     */
    @POST("api/v2/coupon/list")
    @FormUrlEncoded
    fun getCoupons(@FieldMap params: Map<String, String>): Observable<CouponsEntry>

    /**
     * Post
     * 电子券可用列表
     */
    @POST("api/v2/coupon/matchingV2")
    @FormUrlEncoded
    fun getMayBeUseCoupons(@FieldMap params: Map<String, String>): Observable<CouponsEntry>


    /**
     * POST
     * 回传建议
     */
    @POST("api/v2/profile/advice")
    @FormUrlEncoded
    fun sendFeedback(@FieldMap params: Map<String, String>): Observable<BaseResponse>

    /**
     * Post
     * 校验验证码
     */
    @POST("api/v2/account/verifyCode")
    @FormUrlEncoded
    fun verifyCode(@FieldMap params: Map<String, String>): Observable<BaseResponse>

    /**
     * Post
     * 获取用户信息
     */
    @POST("api/v2/profile/getInfo")
    @FormUrlEncoded
    fun getUserInfo(@FieldMap params: Map<String, String>): Observable<AccountWrapper>


    /**
     * Post
     * Unionid 独立未注册账户登录后绑定第三方
     */
    @POST(" api/v2/account/union/bindingV2")
    @FormUrlEncoded
    fun bind3rdV2(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>

    /**
     * Post
     * Unionid 独立未注册账户登录
     */
    @POST("api/v2/account/login/unionV2")
    @FormUrlEncoded
    fun signThirdV2(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>

    /**
     * Post
     * Unionid 一键登录
     */
    @POST(" api/v2/account/login/mobileV2")
    @FormUrlEncoded
    fun signInV2(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>


    /**
     * POST
     * 解除绑定
     */
    @POST("api/v2/account/clearAuth")
    fun setUnbindAuth(): Observable<BaseResponse>

    /**
     * Post
     * Unionid 手机号绑定
     */
    @POST("api/v2/account/mobile/bindingV2")
    @FormUrlEncoded
    fun bindMobileV2(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>


    /**
     * Post
     * Unionid 解绑微信
     */
    @POST("api/v2/account/union/unbindV2")
    @FormUrlEncoded
    fun unBind3rdV2(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>

    /**
     * Post
     * Unionid 解绑微信
     */
    @POST("api/v2/account/union/unbindV2")
    @FormUrlEncoded
    fun unBind3rd(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>


    /**
     * POST
     * 修改手机号
     */
    @POST("api/v2/profile/modify/mobile")
    @FormUrlEncoded
    fun mobile(@FieldMap requestParams: HashMap<String, String>): Observable<AccountWrapper>


    /**
     * Post
     * 消息列表
     */
    @POST("api/v2/user/notice/index")
    @FormUrlEncoded
    fun getMessage(@FieldMap params: Map<String, String>): Observable<MessageEntry>

    /**
     * Post
     * 获取未读消息数量
     */
    @POST("api/v2/user/notice/getUnreadNum")
    @FormUrlEncoded
    fun getUnreadNum(@FieldMap params: Map<String, String>): Observable<UnReadEntry>

    /**
     * 获取推送开关状态
     */
    @POST("api/v2/notice/getNoticePushSwitch")
    fun getNoticePushSwitch(): Observable<NoticePushSwitch>


    /**
     * Post
     * 删除消息
     */
    @POST("api/v2/user/notice/del")
    @FormUrlEncoded
    fun getDelete(@FieldMap params: Map<String, String>): Observable<MessageEntry>


    /***
     * post
     * 查询系统消息
     */
    @FormUrlEncoded
    @POST("api/v2/notice/getSystemNotice")
    fun getSystemNotice(@FieldMap params: Map<String, String>): Observable<SystemNotice>


    /**
     * POST
     * 清除全部系统消息
     */
    @POST("api/v2/notice/clearAllNotice")
    fun clearAllNotice(): Observable<BaseResponse>


    /***
     * post
     * 查询推荐信息
     */
    @FormUrlEncoded
    @POST("api/v2/notice/getRecommendNotice")
    fun getRecommendNotice(@FieldMap params: Map<String, String>): Observable<RecommendNotice>

    /**
     * Post
     * 查询未读的推荐信息
     */
    @POST("api/v2/notice/getUnreadNotice")
    fun getUnreadNotice(): Observable<UnreadNotice>

    /**
     * POST
     * 全部设为已读
     */
    @POST("api/v2/notice/updateAllNoticeAlreadyRead")
    fun updateAllNoticeAlreadyRead(): Observable<BaseResponse>


    /**
     * Post
     * 设置通知开关
     */
    @FormUrlEncoded
    @POST("api/v2/notice/setNoticePushSwitch")
    fun setNoticePushSwitch(@FieldMap params: Map<String, String>): Observable<NoticePushStatus>

    /**
     * Post
     * 设为已读
     */
    @FormUrlEncoded
    @POST("api/v2/notice/setNoticeAlreadyRead")
    fun setNoticeAlreadyRead(@FieldMap params: Map<String, String>): Observable<BaseResponse>

    /**
     * POST
     * 查询电子券数量
     */
    @FormUrlEncoded
    @POST("api/v2/coupon/getNum")
    fun getCouponsNumber(@FieldMap params: Map<String, String>): Observable<CouponsNumberEntry>

}
