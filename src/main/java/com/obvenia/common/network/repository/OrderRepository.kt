/*
 * Issues order-related requests through OrderApis, each via MCHttpManager.request with a
 * ListCallback that writes into a LiveData created for that call alone. Error handling differs by
 * method: the order-detail lookup wraps the state and message in its model, comments post null
 * after a toast, closing and listing post null silently, and evaluating, coupon binding and
 * refunding only toast, leaving the LiveData empty so observers are not called on failure. Unlike
 * the other repositories here, it does not extend BaseRepository.
 */
package com.obvenia.common.network.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.order.CommentEntry
import com.obvenia.common.entry.order.OrderDetailModel
import com.obvenia.common.entry.order.OrderDetailsEntry
import com.obvenia.common.entry.order.PayOrderEntry
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.OrderApis
import com.obvenia.common.pay.entry.CloseOrderEntry
import java.util.HashMap

object OrderRepository {
    /**
     * evaluate
     */
    fun pubAssess(map: HashMap<String,String>): MutableLiveData<PayOrderEntry>{
        val payOrderModel:MutableLiveData<PayOrderEntry> = MutableLiveData()
        val apis = MCHttpManager.create(OrderApis::class.java)
        MCHttpManager.request(
            apis.evaluate(map),
            object : ListCallback<PayOrderEntry> {
                override fun onResponse(data: PayOrderEntry) {
                    payOrderModel.value = data
                }
                override fun onError(state: Int, msg: String) {
                    // On failure only a long toast is shown and no value is set, so observers stay
                    // silent and cannot tell a failure from a pending request.
                    ToastHelper.showLong(msg)
                }
            }
        )
        return payOrderModel
    }

    /**
     * comment
     */
    fun getAssess(map: HashMap<String,String>): MutableLiveData<CommentEntry>{
        val commentEntryModel:MutableLiveData<CommentEntry> = MutableLiveData()
        val apis = MCHttpManager.create(OrderApis::class.java)
        MCHttpManager.request(
            apis.comment(map),
            object : ListCallback<CommentEntry> {
                override fun onResponse(data: CommentEntry) {
                    commentEntryModel.value= data
                }
                override fun onError(state: Int, msg: String) {
                    ToastHelper.showShort(msg)
                    // The toast comes first and then null, so observers must accept a null
                    // CommentEntry.
                    commentEntryModel.value= null
                }
            }
        )
        return commentEntryModel
    }

    /**
     * order detail
     */
    fun getOrderDetail(map:HashMap<String,String>): MutableLiveData<OrderDetailModel>{
        val orderDetailModel:MutableLiveData<OrderDetailModel> = MutableLiveData()
        val apis = MCHttpManager.create(OrderApis::class.java)
        MCHttpManager.request(
            apis.getOrderDetails(map),
            object : ListCallback<OrderDetailsEntry> {
                override fun onResponse(data: OrderDetailsEntry) {
                    // Report the effective time 60 ahead of the server value
                    data.data.let {
                        // The string is parsed as a Long, 60 is subtracted, and the result is
                        // stored back as a string, so "1000" becomes "940". A non-numeric value
                        // makes toLong throw NumberFormatException. The entry is changed in place
                        // before it is wrapped, so observers only see the shifted value.
                        it.effective_time = (it.effective_time.toLong()-60).toString()
                    }
                    orderDetailModel.value= data.let { OrderDetailModel(it) }
                }
                override fun onError(state: Int, msg: String) {
                    // On failure the model carries a null entry plus the state code and message,
                    // rather than the LiveData holding null.
                    orderDetailModel.value=OrderDetailModel(null,state,msg)
                }
            })
        return orderDetailModel
    }

    /**
     * cancel order
     */
    fun closeOrder(map: HashMap<String,String>): MutableLiveData<CloseOrderEntry>{
        val closeOrderModel:MutableLiveData<CloseOrderEntry> = MutableLiveData()
        val apis = MCHttpManager.create(OrderApis::class.java)
        MCHttpManager.request(
            apis.closeOrder(map),
            object : ListCallback<CloseOrderEntry> {
                override fun onResponse(data: CloseOrderEntry) {
                    closeOrderModel.value=data
                }
                override fun onError(state: Int, msg: String) {
                    // Failure posts null without any message, the same as getOrderList below.
                    closeOrderModel.value=null
                }
            })
    return closeOrderModel
    }

    /**
     * getOrderList
     */
    fun getOrderList(map: HashMap<String,String>): MutableLiveData<PayOrderEntry>{
        // This shares PayOrderEntry with pubAssess, so both responses are read through the same
        // type.
        val orderListModel:MutableLiveData<PayOrderEntry> = MutableLiveData()
        val apis = MCHttpManager.create(OrderApis::class.java)
        MCHttpManager.request(
            apis.getOrderList(map),
            object : ListCallback<PayOrderEntry> {
                override fun onResponse(data: PayOrderEntry) {
                    orderListModel.value=data
                }
                override fun onError(state: Int, msg: String) {
                    orderListModel.value=null
                }
            })
        return orderListModel
    }

    /**
     * bindingCoupon
     */
    fun bindingCoupon(hashMap: HashMap<String, String>): MutableLiveData<BaseResponse>{
        val baseEntry:MutableLiveData<BaseResponse> = MutableLiveData()
        val apis = MCHttpManager.create(OrderApis::class.java)
        MCHttpManager.request(
            apis.bindCoupon(hashMap),
            object : ListCallback<BaseResponse> {
                override fun onResponse(data: BaseResponse) {
                    baseEntry.value=data
                }
                override fun onError(state: Int, msg: String) {
                    // Only the message is toasted, and the LiveData receives nothing on failure.
                    ToastHelper.showShort(msg)
                }
            })
        return baseEntry
    }

    /**
     * Refund
     */
    fun refund(map: HashMap<String, String>): LiveData<BaseResponse> {
        // The holder is built as mutable but handed out through the read-only LiveData return
        // type, so unlike the other methods here, callers cannot post into it.
        val baseEntry:MutableLiveData<BaseResponse> = MutableLiveData()
        val apis = MCHttpManager.create(OrderApis::class.java)
        MCHttpManager.request(
            apis.refund(map),
            object : ListCallback<BaseResponse> {
                override fun onResponse(data: BaseResponse) {
                    baseEntry.value= data
                }
                override fun onError(state: Int, msg: String) {
                    ToastHelper.showShort(msg)
                }
            })
        return baseEntry
    }
}
