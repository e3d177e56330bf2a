/*
 * Wraps the profile, account, coupon and notification endpoints of ProfileApis so that each call
 * returns a LiveData that is filled when the response arrives. Nearly every method builds a
 * service with MCHttpManager.create, passes the call and an anonymous ListCallback to
 * MCHttpManager.request, and returns the still-empty holder at once. Callers must therefore
 * observe the holder rather than read it. No state is cached or shared between calls: each
 * invocation issues a new request and owns a new holder. On failure most methods toast the server
 * message, but they differ on whether they also post null or post nothing. That choice decides
 * whether observers ever learn that a request failed.
 */
package com.obvenia.common.network.repository

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.entry.profile.CancelFailReason
import com.obvenia.common.entry.profile.CollectionModel
import com.obvenia.common.entry.profile.CouponsEntry
import com.obvenia.common.entry.profile.CouponsNumberEntry
import com.obvenia.common.entry.profile.FavResponse
import com.obvenia.common.entry.profile.MessageEntry
import com.obvenia.common.entry.profile.Nums
import com.obvenia.common.entry.profile.UnReadEntry
import com.obvenia.common.entry.profile.message.NoticePushStatus
import com.obvenia.common.entry.profile.message.NoticePushSwitch
import com.obvenia.common.entry.profile.message.RecommendNotice
import com.obvenia.common.entry.profile.message.SystemNotice
import com.obvenia.common.entry.profile.message.UnreadNotice
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.CouponsInterface
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.ProfileApis
import com.obvenia.common.utils.MCUtils
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * A singleton with no fields. Requests cannot affect each other through it, and any order between
 * related calls is left to the callers.
 */
object ProfileRepository {

    /**
     * The holder has no value until one of the callbacks assigns it. Because value is set rather
     * than posted, MCHttpManager must run these callbacks on the main thread, or LiveData throws.
     */
    fun unBind3Rd(map: HashMap<String, String>): MutableLiveData<AccountWrapper> {
        val data = MutableLiveData<AccountWrapper>()
        MCHttpManager.request(
            MCHttpManager.create(ProfileApis::class.java).unBind3rd(map), object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    data.value = body
                }

                // Posting null on failure makes null the error signal for observers. The numeric
                // code is dropped, and the message reaches only the long toast.
                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                    data.value = null
                }
            })
        return data
    }

    /**
     * Same contract as unBind3Rd but calls bind3rd: the body is forwarded unchanged on success,
     * and null is posted after a long toast on failure.
     */
    fun bind3Rd(map: HashMap<String, String>): MutableLiveData<AccountWrapper> {
        val data = MutableLiveData<AccountWrapper>()
        MCHttpManager.request(
            MCHttpManager.create(ProfileApis::class.java).bind3rd(map), object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                    data.value = null

                }
            })
        return data
    }

    /**
     * The holder type differs from the response type: this method builds a CollectionModel itself,
     * so both success and failure reach observers as a non-null object.
     */
    fun getCollection(map: HashMap<String, String>): MutableLiveData<CollectionModel> {
        val data = MutableLiveData<CollectionModel>()
        MCHttpManager.request(
            MCHttpManager.create(ProfileApis::class.java).getFavoritesList(map),
            object : ListCallback<FavResponse> {
                override fun onResponse(body: FavResponse) {
                    // Success wraps the FavResponse with the one-argument constructor and leaves
                    // the other fields to that constructor.
                    data.value = CollectionModel(body)
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showShort(message)
                    // Failure wraps a null response together with the code and message. Observers
                    // detect the error by the null payload and can still branch on the code; for
                    // example, a 500 arrives as CollectionModel(null, 500, message).
                    data.value = CollectionModel(null, code, message)
                }
            })
        return data
    }

    /**
     * Sends a caller-built RequestBody to authId unchanged. Its media type and encoding are the
     * caller's responsibility.
     */
    fun pushAuthCard(body: RequestBody): MutableLiveData<AccountWrapper> {
        val data = MutableLiveData<AccountWrapper>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).authId(body),
            object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    data.value = body
                    // The server's msg is toasted on success too, so the user sees server wording
                    // on both paths. This toast runs after observers have already received the
                    // value.
                    ToastHelper.showShort(body.msg)
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                    data.value = null
                }

            })
        return data
    }

    /**
     * Issues getDelete with the given map. A fixed success toast is shown before the value is set,
     * so it appears even when no observer is active.
     */
    fun deleteMsg(hashMap: HashMap<String, String>): MutableLiveData<MessageEntry> {
        val result: MutableLiveData<MessageEntry> = MutableLiveData<MessageEntry>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getDelete(hashMap),
            object : ListCallback<MessageEntry> {
                override fun onResponse(body: MessageEntry) {
                    // This text is constant and is shown whatever the MessageEntry contains.
                    ToastHelper.showShort("删除成功")
                    result.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showShort(message)
                    result.value = null
                }
            })
        return result
    }

    /**
     * Loads the message list, passing the map through untouched. Failure shows a short toast and
     * posts null.
     */
    fun loadMsgList(hashMap: HashMap<String, String>): MutableLiveData<MessageEntry> {
        val result = MutableLiveData<MessageEntry>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getMessage(hashMap),
            object : ListCallback<MessageEntry> {
                override fun onResponse(body: MessageEntry) {
                    result.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showShort(message)
                    result.value = null
                }
            })
        return result
    }

    /**
     * Uploads a single multipart part. The caller builds it, including its form field name and
     * media type.
     */
    fun saveHead(part: MultipartBody.Part): MutableLiveData<AccountWrapper> {
        val result = MutableLiveData<AccountWrapper>()
        // The first argument is a fixed string literal sent on every call; it is not derived from
        // the part.
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).saveAvatar("1.3", part),
            object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    result.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                    result.value = null
                }
            })
        return result
    }

    /**
     * Unlike the other methods, the map accepts Any values, so mixed field types can be sent in
     * one request. How each value is encoded is decided by ProfileApis.modify.
     */
    fun modifyUser(map: HashMap<String, Any>): MutableLiveData<AccountWrapper> {
        val result = MutableLiveData<AccountWrapper>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).modify(map),
            object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    result.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                    result.value = null
                }
            })
        return result
    }


    /**
     * Calls bindMobile. Failure shows a short toast and posts null, so observers should null-check
     * before reading account fields.
     */
    fun bindModel(map: HashMap<String, String>): MutableLiveData<AccountWrapper> {
        val data = MutableLiveData<AccountWrapper>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).bindMobile(map),
            object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showShort(message)
                    data.value = null
                }
            })
        return data
    }


    /**
     * Both outcomes toast. On success the value is set first and body.msg is toasted after, so
     * active observers run before the toast is queued.
     */
    fun getVerifyCode(map: HashMap<String, String>): MutableLiveData<BaseResponse> {
        val data = MutableLiveData<BaseResponse>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getVerifyCode(map),
            object : ListCallback<BaseResponse> {
                override fun onResponse(body: BaseResponse) {
                    data.value = body
                    ToastHelper.showLong(body.msg)
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                    data.value = null
                }
            })
        return data
    }


    /**
     * Calls the mobile endpoint with the same contract as bindModel: the body on success, and null
     * after a short toast on failure.
     */
    fun updateMobile(map: HashMap<String, String>): MutableLiveData<AccountWrapper> {
        val data = MutableLiveData<AccountWrapper>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).mobile(map),
            object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showShort(message)
                    data.value = null
                }
            })
        return data
    }


    /**
     * Calls signThird: the body is forwarded on success, and null is posted after a long toast on
     * failure.
     */
    fun unionSign3rd(map: HashMap<String, String>): MutableLiveData<AccountWrapper> {
        val data = MutableLiveData<AccountWrapper>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).signThird(map),
            object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                    data.value = null
                }
            })
        return data
    }

    /**
     * Both paths assign a value, so each completed call gives observers exactly one emission:
     * either the account or null.
     */
    fun signIn(map: HashMap<String, String>): MutableLiveData<AccountWrapper> {
        val data = MutableLiveData<AccountWrapper>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).signIn(map),
            object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                    data.value = null
                }
            })
        return data
    }

    /**
     * 获取优惠券列表
     */
    fun getCoupons(context: BaseActivity, map: HashMap<String, String>): MutableLiveData<CouponsEntry> {
        // The activity passed in is kept by the callback until the response arrives, because
        // MCUtils.noSign needs it at that point.
        val data: MutableLiveData<CouponsEntry> = MutableLiveData<CouponsEntry>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getCoupons(map),
            object : ListCallback<CouponsEntry> {
                override fun onResponse(body: CouponsEntry) {
                    // When MCUtils.noSign returns true for this activity, the response is dropped
                    // and the holder stays empty. The false argument is passed through as is.
                    if (MCUtils.noSign(context, false)) return
                    data.value = body
                }

                // Failure only toasts. Nothing is posted, so observers of this holder are never
                // told of an error and cannot use it to end a loading state.
                override fun onError(code: Int, message: String) {
                    ToastHelper.showShort(message)
                }
            })
        return data
    }

    /**
     * 选择优惠券
     */
    fun getChooseCoupons(map: HashMap<String, String>): MutableLiveData<CouponsEntry> {
        // Calls getMayBeUseCoupons with the caller's map. Unlike getCoupons, it posts null on
        // failure and has no MCUtils check.
        val data: MutableLiveData<CouponsEntry> = MutableLiveData<CouponsEntry>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getMayBeUseCoupons(map),
            object : ListCallback<CouponsEntry> {
                override fun onResponse(body: CouponsEntry) {
                    // On each success the payload is logged at error level before observers
                    // receive it.
                    LogUtils.e("选择优惠券 " + body.data)
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showShort(message)
                    data.value = null
                }
            })
        return data
    }

    /**
     * 获取优惠券数量
     */
    fun getCouponsNum(couponsInterface: CouponsInterface) {
        // Reports through CouponsInterface instead of LiveData. The request uses a new empty map,
        // so the caller supplies no parameters.
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getCouponsNumber(HashMap()),
            object : ListCallback<CouponsNumberEntry> {
                override fun onResponse(body: CouponsNumberEntry) {
                    // A null nums is replaced by Nums(0, 0, 0), so getData never receives null
                    // from this branch and shows zero counts instead.
                    if (body.data.nums == null) couponsInterface.getData(Nums(0, 0, 0))
                    else couponsInterface.getData(body.data.nums)
                }

                // Errors are swallowed: getData is not called and no toast appears, so the caller
                // keeps whatever counts it last received.
                override fun onError(code: Int, message: String) {}
            })
    }

    /**
     * Success sets the value and then toasts body.msg. Failure posts null before toasting, so
     * observers can end a progress state on both paths.
     */
    fun sendFeedback(map: HashMap<String, String>): MutableLiveData<BaseResponse> {
        val data = MutableLiveData<BaseResponse>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).sendFeedback(map),
            object : ListCallback<BaseResponse> {
                override fun onResponse(body: BaseResponse) {
                    data.value = body
                    ToastHelper.showLong(body.msg)
                }

                override fun onError(code: Int, message: String) {
                    data.value = null
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 消息中心未读消息
     */
    fun getUnreadNum(map: HashMap<String, String>): MutableLiveData<UnReadEntry> {
        // Only success notifies observers. The empty onError below leaves the holder unset and
        // shows no toast.
        val data = MutableLiveData<UnReadEntry>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getUnreadNum(map),
            object : ListCallback<UnReadEntry> {
                override fun onResponse(body: UnReadEntry) {
                    data.value = body
                }

                // A failed unread-count request is silent: the holder keeps no value, so a badge
                // bound to it simply does not update.
                override fun onError(code: Int, message: String) {
                }
            })
        return data
    }

    /**
     * Same silent-failure contract as getUnreadNum: observers hear only about successful
     * responses.
     */
    fun getUserInfo(map: HashMap<String, String>): MutableLiveData<AccountWrapper> {
        val data = MutableLiveData<AccountWrapper>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getUserInfo(map),
            object : ListCallback<AccountWrapper> {
                override fun onResponse(body: AccountWrapper) {
                    data.value = body
                }

                // No null and no toast here, so a screen waiting for user info gets no signal when
                // this request fails.
                override fun onError(code: Int, message: String) {
                }
            })
        return data
    }

    /**
     * 退出登录
     */
    fun logout(): MutableLiveData<BaseResponse> {
        // Takes no arguments, so nothing identifying the session is passed from here. Failure
        // posts null and toasts, leaving any local sign-out work to the observer.
        val data = MutableLiveData<BaseResponse>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).logout(),
            object : ListCallback<BaseResponse> {
                override fun onResponse(body: BaseResponse) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    data.value = null
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 获取消息未读数量
     */
    fun getUnreadNotice(): MutableLiveData<UnreadNotice> {
        val data = MutableLiveData<UnreadNotice>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getUnreadNotice(),
            object : ListCallback<UnreadNotice?> {
                override fun onResponse(body: UnreadNotice?) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    data.value = null
                }
            })
        return data
    }

    /**
     * 全部已读
     */
    fun updateAllNoticeAlreadyRead(): MutableLiveData<BaseResponse> {
        // Success sets the value and toasts body.msg. Failure posts null and then toasts, so
        // observers are notified either way.
        val data = MutableLiveData<BaseResponse>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).updateAllNoticeAlreadyRead(),
            object : ListCallback<BaseResponse> {
                override fun onResponse(body: BaseResponse) {
                    data.value = body
                    ToastHelper.showLong(body.msg)
                }

                override fun onError(code: Int, message: String) {
                    data.value = null
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 获取消息开关状态
     */
    fun getNoticePushSwitch(): MutableLiveData<NoticePushSwitch> {
        // Fetches the current switch state. Failure posts null and toasts, so a settings screen
        // should keep its defaults when it sees null.
        val data = MutableLiveData<NoticePushSwitch>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getNoticePushSwitch(),
            object : ListCallback<NoticePushSwitch> {
                override fun onResponse(body: NoticePushSwitch) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    data.value = null
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 清空所有通知
     */
    fun clearAllNotice(): MutableLiveData<BaseResponse> {
        // Same contract as updateAllNoticeAlreadyRead: the value plus a msg toast on success, and
        // null plus the error toast on failure.
        val data = MutableLiveData<BaseResponse>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).clearAllNotice(),
            object : ListCallback<BaseResponse> {
                override fun onResponse(body: BaseResponse) {
                    data.value = body
                    ToastHelper.showLong(body.msg)
                }

                override fun onError(code: Int, message: String) {
                    data.value = null
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 设置消息开关
     */
    fun setNoticePushSwitch(map: HashMap<String, String>): MutableLiveData<NoticePushStatus> {
        // The result type is NoticePushStatus, not the NoticePushSwitch returned by
        // getNoticePushSwitch. On failure only a toast appears, so a toggle observing this holder
        // is not reverted by it.
        val data = MutableLiveData<NoticePushStatus>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).setNoticePushSwitch(map),
            object : ListCallback<NoticePushStatus> {
                override fun onResponse(body: NoticePushStatus) {
                    data.value = body
                    ToastHelper.showLong(body.msg)
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 获取系统通知列表
     */
    fun getSystemNotice(map: HashMap<String, String>): MutableLiveData<SystemNotice> {
        // Only success notifies observers. The map is passed through untouched to getSystemNotice.
        val data = MutableLiveData<SystemNotice>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getSystemNotice(map),
            object : ListCallback<SystemNotice> {
                override fun onResponse(body: SystemNotice) {
                    data.value = body
                }

                // Failure toasts without posting, so a list screen keeps its previous content and
                // must end any loading indicator itself.
                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 获取推荐通知列表
     */
    fun getRecommendNotice(map: HashMap<String, String>): MutableLiveData<RecommendNotice> {
        // Same contract as getSystemNotice, for getRecommendNotice: the body on success, and only
        // a long toast on failure.
        val data = MutableLiveData<RecommendNotice>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getRecommendNotice(map),
            object : ListCallback<RecommendNotice> {
                override fun onResponse(body: RecommendNotice) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 设置已读
     */
    fun setNoticeAlreadyRead(map: HashMap<String, String>): MutableLiveData<BaseResponse> {
        // Marks notices read using the caller's map. No toast is shown on success, so any
        // confirmation is left to the observer.
        val data = MutableLiveData<BaseResponse>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).setNoticeAlreadyRead(map),
            object : ListCallback<BaseResponse> {
                override fun onResponse(body: BaseResponse) {
                    data.value = body
                }

                // Failure posts nothing, so observers cannot distinguish a failed mark-read from
                // one still in flight.
                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 设置解绑
     */
    fun setUnbindAuth(): MutableLiveData<BaseResponse> {
        // Takes no arguments. Failure posts null and then toasts, so observers always receive
        // exactly one value per completed call.
        val data = MutableLiveData<BaseResponse>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).setUnbindAuth(),
            object : ListCallback<BaseResponse> {
                override fun onResponse(body: BaseResponse) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    data.value = null
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 获取注销账户信息
     */
    fun getAccountInfo(): MutableLiveData<CancelFailReason> {
        // Fetches account-cancellation details as a CancelFailReason and forwards the body
        // unchanged.
        val data = MutableLiveData<CancelFailReason>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).getAccountInfo(),
            object : ListCallback<CancelFailReason> {
                override fun onResponse(body: CancelFailReason) {
                    data.value = body
                }

                // Failure only toasts. The holder stays empty, so observers are notified only when
                // details arrive.
                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 检验验证码
     */
    fun verifyCode(map: HashMap<String, String>): MutableLiveData<BaseResponse> {
        // Success shows no toast, so the observer must read the BaseResponse to decide the
        // outcome. Failure posts null and toasts the message.
        val data = MutableLiveData<BaseResponse>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).verifyCode(map),
            object : ListCallback<BaseResponse> {
                override fun onResponse(body: BaseResponse) {
                    data.value = body
                }

                override fun onError(code: Int, message: String) {
                    data.value = null
                    ToastHelper.showLong(message)
                }
            })
        return data
    }

    /**
     * 清除用户账号
     */
    fun clearAccount(): MutableLiveData<BaseResponse> {
        // Takes no arguments and forwards the BaseResponse unchanged on success.
        val data = MutableLiveData<BaseResponse>()
        MCHttpManager.request(MCHttpManager.create(ProfileApis::class.java).clearAccount(),
            object : ListCallback<BaseResponse> {
                override fun onResponse(body: BaseResponse) {
                    data.value = body
                }

                // Failure only toasts. Observers of this holder are therefore notified only of a
                // successful response.
                override fun onError(code: Int, message: String) {
                    ToastHelper.showLong(message)
                }
            })
        return data
    }
}
