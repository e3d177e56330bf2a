/*
 * Sends order review, review lookup, order close, order list, coupon binding and refund requests
 * through OrderRepository, building each one from a string parameter map. Results are stored by
 * reassigning a LiveData field, or the inherited baseModel for coupon binding and refund. Callers
 * must therefore observe after calling.
 */
package com.obvenia.common.model

import androidx.lifecycle.MutableLiveData
import com.obvenia.common.entry.order.Comment
import com.obvenia.common.entry.order.CommentEntry
import com.obvenia.common.entry.order.PayOrderEntry
import com.obvenia.common.network.repository.OrderRepository
import com.obvenia.common.pay.entry.CloseOrderEntry

class OrderViewModel : CommonViewModel() {

    var payOrderModel = MutableLiveData<PayOrderEntry>()
    var commentEntryModel = MutableLiveData<CommentEntry>()
    var closeOrderModel = MutableLiveData<CloseOrderEntry>()
    var payOrderListModel = MutableLiveData<PayOrderEntry>()

    /**
     * rattings must hold at least four entries, which are read by position as evn, seat, light and
     * sound. A shorter list throws IndexOutOfBoundsException before any request is made.
     */
    fun pubAssess(
        orderId: String,
        rattings: List<Comment>,
        content: String
    ) {
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        params["order_id"] = orderId
        params["evn"] = rattings[0].star.toString()
        params["seat"] = rattings[1].star.toString()
        params["light"] = rattings[2].star.toString()
        params["sound"] = rattings[3].star.toString()
        params["content"] = content
        // The review result goes into payOrderModel, which has the same element type as
        // payOrderListModel.
        payOrderModel = OrderRepository.pubAssess(params)
    }

    fun getAssess(orderId: String) {
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        params["order_id"] = orderId
        commentEntryModel = OrderRepository.getAssess(params)
    }

    fun closeOrder(orderId: String) {
        val params = HashMap<String, String>()
        // The order id is sent as trade_id, with no version parameter.
        params["trade_id"] = orderId
        closeOrderModel = OrderRepository.closeOrder(params)
    }

    fun getOrderList(page: Int = 1, status: String = "") {
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        params["page"] = page.toString()
        // By default, status is empty and page is 1. The status key is sent even when it is empty.
        params["status"] = status
        payOrderListModel = OrderRepository.getOrderList(params)
    }

    fun bindingCoupon(tradeId: String, couponId: String) {
        val params = HashMap<String, String>()
        params["trade_id"] = tradeId
        params["coupon_id"] = couponId
        // Coupon binding and refund both write baseModel, so a later call to either one replaces
        // the LiveData of the earlier call.
        baseModel = 
            OrderRepository.bindingCoupon(params)
        
    }

    fun refund(tradeId: String) {
        baseModel = 
            OrderRepository.refund(
                hashMapOf("trade_id" to tradeId)
            )
        
    }
}
