/*
 * Loads the home screen's cinemas, banner, hot searches, movie search results and city list. Each
 * loader builds a string parameter map for HomeRepository and reassigns its field to the LiveData
 * that comes back. Observers must therefore be attached after the call.
 */
package com.obvenia.common.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvenia.common.banner.BannerModel
import com.obvenia.common.db.CitiesTable
import com.obvenia.common.entry.HomeHotSearchEntry
import com.obvenia.common.entry.city.CitiesEntry
import com.obvenia.common.entry.film.CinemaModel
import com.obvenia.common.entry.search.MovieTitle
import com.obvenia.common.network.repository.HomeRepository
import com.obvenia.common.utils.MCUtils

class HomeViewModel : CommonViewModel() {
/**
 * 存放影城
 */
    var cinemaVM: LiveData<CinemaModel> = MutableLiveData()
/**
 * 存放Banner
 */
    var bannerVM: LiveData<BannerModel> = MutableLiveData()
/**
 * 存放热搜
 */
    var hotSearchVM: LiveData<HomeHotSearchEntry> = MutableLiveData()
/**
 * 存放搜索电影
 */
    var movieVM: LiveData<MovieTitle> = MutableLiveData()
/**
 * 存放城市
 */
    var cityVM: LiveData<CitiesEntry> = MutableLiveData()

    /**
     * This request sends only the version parameter.
     */
    fun getCitys() {
        val map = HashMap<String, String>()
        map["version"] = "1.3"
        cityVM = HomeRepository.getCityList(map)
    }

    fun getNearCinema(
        locationEntry: CitiesTable,
        keywords: String = "",
        page: Int = 1,
        limit: String = "20"
    ) {
        val params = HashMap<String, String>()
        // Before it is sent, the city name goes through the delShi extension, which MCUtils.run
        // brings into scope.
        params["city"] = MCUtils.run { locationEntry.city.delShi() }
        params["center"] = locationEntry.location
        params["city_id"] = locationEntry.city_code.toString()
        params["limit"] = limit
        params["page"] = page.toString()
        // The search radius is fixed at 50000 and callers cannot change it. By default, keywords
        // is empty, page is 1 and limit is "20".
        params["radius"] = "50000"
        params["keywords"] = keywords
        params["version"] = "1.3"
        cinemaVM = HomeRepository.getNearCinema(params)
    }

    fun getBanner(cityId: String) {
        val map = HashMap<String, String>()
        map["version"] = "1.3"
        map["client_type"] = "3"
        map["city_id"] = cityId
        // The position is fixed at "1" here, whereas FilmViewModel.getBanner defaults to "2".
        map["position"] = "1"
        bannerVM = HomeRepository.getBanner(map)
    }

    fun getHotSearch() {
        val map = HashMap<String, String>()
        map["version"] = "1.3"
        hotSearchVM = HomeRepository.getHotSearch(map)
    }

    fun getSearchData(
        keyword: String,
        currPage: Int = 1,
        pageSize: Int = 10
    ) {
        val map = HashMap<String, String>()
        map["version"] = "1.3"
        // The keyword is sent as title. By default the request asks for the first page with ten
        // entries.
        map["title"] = keyword
        map["page"] = currPage.toString()
        map["page_size"] = pageSize.toString()
        movieVM = HomeRepository.getSearchData(map)
    }
}
