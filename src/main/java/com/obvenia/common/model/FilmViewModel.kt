/*
 * Builds request parameter maps for film, order, banner, ranking, search and plate calls and
 * passes each map to FilmRepository, keeping the returned LiveData in a matching field. Each
 * loader replaces its field with a new LiveData instead of posting into the old one. A screen must
 * therefore call the method first and observe the field afterwards, because an observer attached
 * earlier keeps watching the discarded object. The film and order calls read the selected hall
 * time and the nearby cinema from SpHelper, so a normal request needs those to be stored
 * beforehand.
 */
package com.obvenia.common.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.obvenia.common.R
import com.obvenia.common.banner.BannerEntry
import com.obvenia.common.entry.film.CreateOrderResponse
import com.obvenia.common.entry.film.FilmDetail
import com.obvenia.common.entry.film.PlateDetailEntry
import com.obvenia.common.entry.film.PlateModel
import com.obvenia.common.entry.film.RankEntry
import com.obvenia.common.entry.film.RosterName
import com.obvenia.common.entry.film.RosterResponse
import com.obvenia.common.entry.search.MCSearchEntry
import com.obvenia.common.entry.search.MovieTitle
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.network.repository.FilmRepository
import com.obvenia.common.utils.MCUtils

class FilmViewModel : CommonViewModel() {

    var filmVM: LiveData<FilmDetail> = MutableLiveData()
    var orderVM: LiveData<CreateOrderResponse> = MutableLiveData()
    var bannerVM: LiveData<BannerEntry> = MutableLiveData()
    /**
     * These fields are declared MutableLiveData, unlike the three above, but their loaders still
     * swap in the repository's object rather than setting a value.
     */
    var rosterVM = MutableLiveData<RosterResponse>()
    var rosterNameVM = MutableLiveData<RosterName>()
    var searchResultsLabelVM = MutableLiveData<MCSearchEntry>()
    var searchResultsVM = MutableLiveData<MovieTitle>()
    var plateVM = MutableLiveData<PlateModel>()
    var rankVM = MutableLiveData<RankEntry>()
    var plateDetailVM = MutableLiveData<PlateDetailEntry>()

    fun getBanner(position: String = "2") {
        bannerVM = FilmRepository.loadBanner(position)
    }

    /**
     * When isCheck is false, a hall time must already be stored. Passing true skips that check and
     * sends an empty watch_time.
     */
    fun initFilm(
        context: Context,
        filmId: String,
        isCheck: Boolean = false
    ) {
        val nearbyCinema = SpHelper.nearbyCinema
        val hallTimeEntry = SpHelper.hallTimeEntry
        // If no hall time is stored, the method shows a toast and sets filmVM to a LiveData that
        // already holds null. An observer then receives null at once instead of waiting on a
        // request.
        if (!isCheck && hallTimeEntry == null) {
            val data = MutableLiveData<FilmDetail>()
            data.value = null
            filmVM = data
            ToastHelper.showShort(context.getString(R.string.common_no_hall_time))
            return
        }
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        params["film_id"] = filmId
        // If there is no account, member_id is sent empty.
        params["member_id"] = MCUtils.getAccount()?.user_id ?: ""
        // Calling toString on a null id yields the text "null", so with no nearby cinema stored,
        // cinema_id is sent as "null" rather than left out.
        params["cinema_id"] = nearbyCinema?.id.toString()
        params["watch_time"] =
            if (!isCheck) hallTimeEntry?.selectTime.toString() else ""
        filmVM = FilmRepository.getFilm(params)
    }

    fun createOrder(context: Context, filmId: String) {
        val params = HashMap<String, String>()
        val hallTimeEntry = SpHelper.hallTimeEntry
        LogUtils.e(hallTimeEntry)
        // This is the same guard as in initFilm but without an isCheck bypass, so an order always
        // needs a stored hall time. The early return gives observers a null CreateOrderResponse.
        if (hallTimeEntry == null) {
            val data = MutableLiveData<CreateOrderResponse>()
            data.value = null
            orderVM = data
            ToastHelper.showShort(context.getString(R.string.common_no_hall_time))
            return
        }
        params["goods_id"] = filmId
        // After the null check, hallTimeEntry is smart-cast, so selectTime and id can be read
        // directly. Its id is sent as goods_hall_id.
        params["trade_start_time"] = hallTimeEntry.selectTime.toString()
        params["goods_hall_id"] = hallTimeEntry.id

        orderVM = FilmRepository.createOrder(params)
    }

    fun getRosterList(
        currHotId: Int,
        currPage: Int = 1
    ) {
        val nearbyCinema = SpHelper.nearbyCinema
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        params["ranking_id"] = currHotId.toString()
        params["cinema_id"] = nearbyCinema?.id.toString()
        params["page"] = currPage.toString()
        // The page size is fixed at ten here, whereas getPlateList lets the caller pass a limit.
        params["page_size"] = "10"
        rosterVM = FilmRepository.getRosterList(params)
    }

    fun getRosterName() {
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        rosterNameVM = FilmRepository.getRosterName(params)
    }

    fun getSearchResultsLabel() {
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        searchResultsLabelVM = FilmRepository.getSearchResultsLabel(params)
    }

    fun getSearchResults(hashMap: HashMap<String, String>) {
        searchResultsVM = FilmRepository.getSearchResults(hashMap)
    }

    fun getPlateList(
        currPage: Int = 1,
        limit: String = "20"
    ) {
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        params["page"] = currPage.toString()
        params["limit"] = limit
        plateVM = FilmRepository.getPlateList(params)
    }

    fun getRankList(
        plateId: String
    ) {
        val params = HashMap<String, String>()
        // Unlike the other loaders in this class, this one sends no version parameter.
        params["plate_id"] = plateId
        rankVM = FilmRepository.getRankList(params)
    }


    fun getPlateDetail(
        plateId: String
    ) {
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        params["plate_id"] = plateId
        params["client_type"] = "3"
        val location = SpHelper.useCity
        // If no city is stored, city_id falls back to the fixed value 110000. Otherwise, the
        // stored city_code is sent as text.
        val city_id = if (location == null) {
            110000.toString()
        } else {
            location.city_code.toString()
        }
        params["city_id"] = city_id
        plateDetailVM = FilmRepository.getPlateDetail(params)
    }

}
