/*
 * Builds request parameter maps for door, cinema, order, QR-code, favourite and payment calls and
 * hands them to repositories. Each method replaces the matching LiveData property with the object
 * the repository returns, and this class never posts to the replaced object. Observers therefore
 * have to attach to the property after calling the method. Five of the six maps carry a fixed
 * version field.
 */
package com.obvenia.common.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.film.CinemaTimerEntry
import com.obvenia.common.entry.order.OrderDetailModel
import com.obvenia.common.entry.search.CinemaDetailEntry
import com.obvenia.common.entry.search.QrcodeEntry
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.network.repository.CommonRepository
import com.obvenia.common.network.repository.FilmRepository
import com.obvenia.common.network.repository.OrderRepository
import com.obvenia.common.pay.entry.OpenDoorModel

open class CommonViewModel : ViewModel() {
    /**
     * Shared by setFilmFav and systemPay, and by subclass calls, so whichever ran last owns this
     * property.
     */
    var baseModel: LiveData<BaseResponse> = MutableLiveData()
    var openDoorModel: LiveData<OpenDoorModel> = MutableLiveData()
    var usedTimes: LiveData<CinemaTimerEntry> = MutableLiveData()
    var cinemaDetailModel: LiveData<CinemaDetailEntry> = MutableLiveData()
    var orderDetailModel: MutableLiveData<OrderDetailModel> = MutableLiveData()
    var qrcodeEntryModel: MutableLiveData<QrcodeEntry> = MutableLiveData()


    fun openDoor(hallId: String, cinemaId: String, tradeId: String? = null) {
        // A null tradeId is sent as an empty order_id rather than omitted.
        val map =
            hashMapOf<String, String>(
                "version" to "1.3",
                "hall_id" to hallId,
                "cinema_id" to cinemaId,
                "order_id" to (tradeId ?: ""),
            )
        openDoorModel = CommonRepository.openDoor(map)
    }

    /**
     * 获取当前使用的影厅可使用时长
     */
    fun getUsedTimes(filmId: String) {
        val map =
            hashMapOf<String, String>(
                "cinema_id" to SpHelper.nearbyCinema?.id.toString(),
                "film_id" to filmId,
            )
        usedTimes = CommonRepository.getUsedTimes(map)
    }

    /**
     * 获取影院详情
     */
    fun getCinemaDetail(cinemaId: String) {
        val map =
            hashMapOf<String, String>(
                "version" to "1.3",
                "cinema_id" to cinemaId
            )
        cinemaDetailModel = CommonRepository.getCinemaDetail(map)
    }

    /**
     * 获取订单详情
     */
    fun getOrderDetail(orderId: String) {
        val map =
            hashMapOf<String, String>(
                "version" to "1.3",
                "order_id" to orderId,
            )
        orderDetailModel = OrderRepository.getOrderDetail(map)
    }

    /**
     * Qrcode活动
     */
    fun getQrcodeActivity(activityId: String) {
        // Passes the id straight through, with no map and no version field.
        qrcodeEntryModel = CommonRepository.getQrcodeActivity(activityId)
    }

    /**
     * 设置影片收藏
     */
    fun setFilmFav(filmId: String) {
        val map =
            hashMapOf<String, String>(
                "version" to "1.3",
                "film_id" to filmId,
            )
        baseModel = CommonRepository.setFilmFav(map)
    }

    /**
     * 系统自带支付
     */
    fun systemPay(context: Context, tradeId: String, couponId: String) {
        val map =
            hashMapOf<String, String>(
                "version" to "1.3",
                "trade_id" to tradeId,
                "coupon_id" to couponId
            )
        // Unlike the other calls, the repository also receives the caller's Context.
        baseModel = FilmRepository.systemPay(context, map)
    }

}
