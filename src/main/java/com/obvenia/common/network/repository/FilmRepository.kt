/*
 * Wraps each film, order, banner, cast, search, payment, seat and ranking endpoint of FilmApis in
 * a call that builds the request through MCHttpManager, starts it and returns a new LiveData at
 * once. A ListCallback fills that LiveData later, so callers must observe it rather than read its
 * value right away. Error handling differs by method: some set null, some send a model that
 * carries the error, and several leave the LiveData unset so observers never hear of a failure.
 * The only state read from outside is the stored local city used for banners, and systemPay also
 * drives a loading dialog from the caller's Context.
 */
package com.obvenia.common.network.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.ToastUtils
import com.obvenia.common.banner.BannerEntry
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.film.CreateOrderResponse
import com.obvenia.common.entry.film.FilmDetail
import com.obvenia.common.entry.film.FilmResponse
import com.obvenia.common.entry.film.PlateDetailEntry
import com.obvenia.common.entry.film.PlateEntry
import com.obvenia.common.entry.film.PlateModel
import com.obvenia.common.entry.film.RankEntry
import com.obvenia.common.entry.film.RosterName
import com.obvenia.common.entry.film.RosterResponse
import com.obvenia.common.entry.search.MCSearchEntry
import com.obvenia.common.entry.search.MovieTitle
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.FilmApis
import com.obvenia.common.widget.MCLoading

object FilmRepository {
    /**
     * Sets the LiveData to the unwrapped detail inside FilmResponse, not the whole response, so
     * observers get only the detail object.
     */
    fun getFilm(hashMap: HashMap<String,String>):LiveData<FilmDetail>{
        val filmDetail=MutableLiveData<FilmDetail>()
        MCHttpManager.request(MCHttpManager.create(FilmApis::class.java).getFilmDetail(hashMap), object :ListCallback<FilmResponse>{
            override fun onResponse(data: FilmResponse) {
                 filmDetail.value=data.data
            }

            // Failure shows the message and sets null, so observers must treat null as a failed
            // load.
            override fun onError(state: Int, msg: String) {
                ToastHelper.showLong(msg)
                filmDetail.value=null
            }
        })
        return filmDetail
    }
    /**
     * Unlike getFilm, passes the whole CreateOrderResponse through, so observers read its status
     * fields themselves; failure shows a toast and sets null.
     */
    fun createOrder(hashMap: HashMap<String,String>):LiveData<CreateOrderResponse>{
        val apis = MCHttpManager.create(FilmApis::class.java)
        val response = MutableLiveData<CreateOrderResponse>()
        MCHttpManager.request(apis.createOrder(hashMap), object : ListCallback<CreateOrderResponse> {
            override fun onResponse(data: CreateOrderResponse) {
                response.value = data
            }
            override fun onError(state: Int, msg: String) {
                ToastHelper.showLong(msg)
                response.value=null
            }
        })
        return response
    }

    /**
     * The map sent always has fixed client_type and version values, the given position (default
     * "2") and a city id.
     */
    fun loadBanner(position: String = "2"): MutableLiveData<BannerEntry> {
        val city = SpHelper.localCity
        // A stored city_code of 42 becomes "42"; if no city is stored or its code is null, the id
        // becomes "" and the fallback below replaces it.
        val cityId = city?.city_code?.toString() ?: ""
        val map: MutableMap<String, String> = HashMap()
        map["client_type"] = "3"
        map["version"] = "1.3"
        map["position"] = position
        // Fall back to the default city code when no local city is stored
        map["city_id"] = if (cityId.isEmpty()) "110000" else cityId
        val response = MutableLiveData<BannerEntry>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(apis.getBanner(map), object : ListCallback<BannerEntry> {
            override fun onResponse(data: BannerEntry) {
                response.value = data
            }
            // Banner failures show no toast and only set null.
            override fun onError(state: Int, msg: String) {
                response.value = null
            }
        })
        return response
    }


    //获取演职人员
    fun getRosterList(hashMap: HashMap<String, String>) : MutableLiveData<RosterResponse>{
        val rosterListData = MutableLiveData<RosterResponse>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(apis.getRosterList(hashMap),object :ListCallback<RosterResponse>{
            override fun onResponse(data: RosterResponse) {
                rosterListData.value = data
            }

            override fun onError(state: Int, msg: String) {
                ToastHelper.showShort(msg)
            }

        })
        return rosterListData
    }

    //获取演职人员人名
    fun getRosterName(hashMap: HashMap<String, String>):MutableLiveData<RosterName>{
        val rosterName = MutableLiveData<RosterName>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(apis.getRosterName(hashMap),object :ListCallback<RosterName>{
            override fun onResponse(data: RosterName) {
                // A null or empty name list is dropped, so observers only ever get non-empty
                // results and cannot tell an empty reply from one that never came.
                if (data.data.isNullOrEmpty()) return
                rosterName.value = data
            }

            // Failures are silent and leave the LiveData unset.
            override fun onError(state: Int, msg: String) {
            }

        })
        return rosterName
    }

    //搜索关键字
    fun getSearchResultsLabel(hashMap: HashMap<String, String>):MutableLiveData<MCSearchEntry>{
        val labelEntry = MutableLiveData<MCSearchEntry>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(apis.searchResultsLabel(hashMap),object :ListCallback<MCSearchEntry>{
            // Whatever comes back is passed on as is, and errors below are silent.
            override fun onResponse(data: MCSearchEntry) {
                labelEntry.value = data
            }

            override fun onError(state: Int, msg: String) {
            }

        })
        return labelEntry
    }

    //搜索结果
    fun getSearchResults(hashMap: HashMap<String, String>) :MutableLiveData<MovieTitle>{
        val searchEntry = MutableLiveData<MovieTitle>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(apis.searchResults(hashMap),object :ListCallback<MovieTitle>{
            // Errors below are ignored, so a failed search simply never emits.
            override fun onResponse(data: MovieTitle) {
                searchEntry.value  = data
            }

            override fun onError(state: Int, msg: String) {
            }

        })
        return searchEntry
    }
    /*点击支付*/
    fun systemPay(context: Context, hashMap: HashMap<String,String>):LiveData<BaseResponse> {
        val loading = MCLoading(context).builder()
        loading.show()
        val baseEntry = MutableLiveData<BaseResponse>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(apis.systemPay(hashMap),object : ListCallback<BaseResponse> {
            override fun onResponse(data: BaseResponse) {
                // The response is set before the dialog closes, and then the server's own message
                // is shown as a toast.
                baseEntry.value = data
                loading.dismiss()
                ToastHelper.showLong(data.msg)
            }
            // On failure the LiveData is left unset, so observers see only successful payments.
            override fun onError(state: Int, msg: String) {
                ToastHelper.showShort(msg)
                loading.dismiss()
            }
        })
        return baseEntry
    }

    /*选座数据*/
    fun getPlateList(hashMap: HashMap<String, String>): MutableLiveData<PlateModel> {
        val plateList = MutableLiveData<PlateModel>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(apis.getPlateList(hashMap),object :ListCallback<PlateEntry>{
            override fun onResponse(data: PlateEntry) {
                plateList.value = PlateModel(data)
            }

            override fun onError(state: Int, msg: String) {
                // The error model has no entry and carries the state code and message, so
                // observers can check which case they got. Here the toast comes from ToastUtils,
                // not ToastHelper.
                plateList.value = PlateModel(null, state, msg)
                ToastUtils.showShort(msg)
            }

        })
        return plateList
    }

    /*榜单数据*/
    fun getRankList(hashMap: HashMap<String, String>) :MutableLiveData<RankEntry>{
        val rankList = MutableLiveData<RankEntry>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        // Only successful replies reach the LiveData; errors below are ignored.
        MCHttpManager.request(apis.getRankList(hashMap),object :ListCallback<RankEntry>{
            override fun onResponse(data: RankEntry) {
              rankList.value = data
            }

            override fun onError(state: Int, msg: String) {
            }

        })
        return rankList
    }

    /*拟到现场详情*/
    fun getPlateDetail(hashMap: HashMap<String, String>) :MutableLiveData<PlateDetailEntry>{
        val plateDetail = MutableLiveData<PlateDetailEntry>()
        val apis = MCHttpManager.create(FilmApis::class.java)
        // Errors are dropped here as well, so this LiveData emits only on success.
        MCHttpManager.request(apis.getPlateDetail(hashMap),object :ListCallback<PlateDetailEntry>{
            override fun onResponse(data: PlateDetailEntry) {
                plateDetail.value = data
            }

            override fun onError(state: Int, msg: String) {
            }

        })
        return plateDetail
    }
}
