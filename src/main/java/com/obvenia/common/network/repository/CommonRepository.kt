/*
 * Wraps single backend calls as LiveData. Each method builds a fresh MutableLiveData, creates the
 * API interface through MCHttpManager, starts the request with a ListCallback and returns the
 * LiveData at once, before any result arrives. The callback fills it in later, so callers must
 * observe it rather than read its value right away. No state is shared between calls, and every
 * call gets its own LiveData.
 */
package com.obvenia.common.network.repository

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.TimeUtils
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.film.CinemaTimerEntry
import com.obvenia.common.entry.search.CinemaDetailEntry
import com.obvenia.common.entry.search.QrcodeEntry
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.FilmApis
import com.obvenia.common.network.apis.HomeApis
import com.obvenia.common.pay.PayResultInterface
import com.obvenia.common.pay.entry.OpenDoorModel
import com.obvenia.common.pay.entry.RequestEntry
import com.obvenia.common.utils.MCUtils

object CommonRepository {

    /**
     *  开门
     */
    fun openDoor(hashMap: HashMap<String, String>): MutableLiveData<OpenDoorModel> {
        val openDoorModel = MutableLiveData<OpenDoorModel>()
        val pri = MCHttpManager.create(PayResultInterface::class.java)
        MCHttpManager.request(
            pri.openCabin(hashMap),
            object : ListCallback<RequestEntry> {
                override fun onResponse(data: RequestEntry) {
                    // Both success and failure post an OpenDoorModel, so observers get a value in
                    // either case. On failure, state and msg travel inside the model instead of
                    // being toasted here.
                    openDoorModel.value = OpenDoorModel(data)
                }

                override fun onError(state: Int, msg: String) {
                    openDoorModel.value = OpenDoorModel(null, state, msg)
                }
            }
        )
        return openDoorModel
    }

    /**
     * 获取院线剩余时长信息
     */
    fun getUsedTimes(map: HashMap<String, String>): MutableLiveData<CinemaTimerEntry> {
        val cinemaTimerModel = MutableLiveData<CinemaTimerEntry>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(apis.getCinemaTimer(map), object : ListCallback<CinemaTimerEntry> {
            override fun onResponse(data: CinemaTimerEntry) {
                // The value is assigned directly, which LiveData allows only on the main thread,
                // so these callbacks have to be delivered there.
                cinemaTimerModel.value = data
            }

            override fun onError(state: Int, msg: String) {
                // Failure posts null and shows the message as a toast. Observers should treat null
                // as "request failed" and need not show the error again.
                cinemaTimerModel.value = null
                ToastHelper.showShort(msg)
            }
        })
        return cinemaTimerModel
    }

    /**
     * 获取院线详情
     */
    fun getCinemaDetail(hashMap: HashMap<String, String>): MutableLiveData<CinemaDetailEntry> {
        val cinemaDetailModel = MutableLiveData<CinemaDetailEntry>()
        val apis = MCHttpManager.create(HomeApis::class.java)
        MCHttpManager.request(
            apis.getCinemaDetail(hashMap),
            object : ListCallback<CinemaDetailEntry> {
                override fun onResponse(data: CinemaDetailEntry) {
                    cinemaDetailModel.value = data
                }

                override fun onError(state: Int, msg: String) {
                    // Same failure contract as getUsedTimes: null in the LiveData and a short
                    // toast with the message.
                    cinemaDetailModel.value = null
                    ToastHelper.showShort(msg)
                }
            }
        )
        return cinemaDetailModel
    }

    /**
     * 获取活动二维码
     */
    fun getQrcodeActivity(activityId: String): MutableLiveData<QrcodeEntry> {
        val qrcodeEntry = MutableLiveData<QrcodeEntry>()
        val apis = MCHttpManager.create(HomeApis::class.java)
        // The last argument is the current time in whole seconds as text. For example, 1234567 ms
        // divided by 1000 gives "1234". The token and app version name are read at call time, not
        // cached.
        MCHttpManager.request(apis.getQrcode(activityId, "1", MCUtils.getAuthToken(), AppUtils.getAppVersionName(), (TimeUtils.getNowMills()/1000).toString()), object : ListCallback<QrcodeEntry> {
            override fun onResponse(data: QrcodeEntry) {
                qrcodeEntry.value = data
            }

            override fun onError(state: Int, msg: String) {
                ToastHelper.showShort(msg)
                qrcodeEntry.value = null
            }
        })
        return qrcodeEntry
    }

    /**
     * 电影收藏
     */
    fun setFilmFav(hashMap: HashMap<String, String>): MutableLiveData<BaseResponse> {
        val baseResponseModel = MutableLiveData<BaseResponse>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(apis.setFav(hashMap), object : ListCallback<BaseResponse> {
            override fun onResponse(data: BaseResponse) {
                // The server's message is toasted on success too, before the whole response is
                // posted to observers.
                ToastHelper.showShort(data.msg)
                baseResponseModel.value = data
            }

            override fun onError(state: Int, msg: String) {
                // Failure only shows a long toast and never sets the LiveData, so observers
                // receive nothing for a failed request. The other methods post null instead.
                ToastHelper.showLong(msg)
            }
        })
        return baseResponseModel
    }
}
