/*
 * Wraps five home-screen network lookups that all follow one pattern: build a service proxy with
 * MCHttpManager.create, pass the call and a ListCallback to MCHttpManager.request, and return a
 * new MutableLiveData that the callback fills later. No state is shared between calls, so each
 * call gets its own LiveData and a caller must observe the instance it was handed. Failures
 * surface in two ways: the cinema and banner lookups wrap the state code and message in their
 * model, while the city, hot-search and search lookups post null.
 */
package com.obvenia.common.network.repository

import androidx.lifecycle.MutableLiveData
import com.obvenia.common.banner.BannerEntry
import com.obvenia.common.banner.BannerModel
import com.obvenia.common.base.BaseRepository
import com.obvenia.common.entry.HomeHotSearchEntry
import com.obvenia.common.entry.city.CitiesEntry
import com.obvenia.common.entry.film.CinemaEntry
import com.obvenia.common.entry.film.CinemaModel
import com.obvenia.common.entry.search.MovieTitle
import com.obvenia.common.entry.search.net.SearchInterface
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.FilmApis
import com.obvenia.common.network.apis.HomeApis
import java.util.HashMap

object HomeRepository: BaseRepository() {
    /**
     * getNearCinema
     */
    fun getNearCinema(map:HashMap<String,String>):MutableLiveData<CinemaModel>{
        // A new holder is made for each call, and LiveData replays its latest value to an observer
        // that attaches after the response, so returning before the request completes loses
        // nothing.
        val cinemaVM: MutableLiveData<CinemaModel> = MutableLiveData()
        val apis = MCHttpManager.create(HomeApis::class.java)
        MCHttpManager.request(
            apis.getNearByCinema(map),
            object : ListCallback<CinemaEntry> {
                override fun onResponse(data: CinemaEntry) {
                    // On success the entry is wrapped in a CinemaModel, while the error branch
                    // below uses the three-argument form with a null entry, so observers always
                    // receive a model in either case.
                    cinemaVM.value= data.let { CinemaModel(it) }
                }

                override fun onError(state: Int, msg: String) {
                    cinemaVM.value= CinemaModel(null,state, msg)
                }
            })
        return cinemaVM
    }

    /**
     * getBanner
     */
    fun getBanner(map:HashMap<String,String>):MutableLiveData<BannerModel>{
        val bannerVM: MutableLiveData<BannerModel> = MutableLiveData()
        // Banners come from the film service interface, not the home interface used for cinemas.
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(
            apis.getBanner(map),
            object : ListCallback<BannerEntry> {
                override fun onResponse(data: BannerEntry) {
                    bannerVM.value= data.let { BannerModel(it) }
                }

                override fun onError(state: Int, msg: String) {
                    bannerVM.value= BannerModel(null,state, msg)
                }
            })
        return bannerVM
    }

    /**
     * getCityList
     */
    fun getCityList(hashMap: HashMap<String, String>): MutableLiveData<CitiesEntry>{
        val cityEntry: MutableLiveData<CitiesEntry> = MutableLiveData()
        val si = MCHttpManager.create(SearchInterface::class.java)
        MCHttpManager.request(
            si.getCityList(hashMap),
            object : ListCallback<CitiesEntry> {
                override fun onResponse(data: CitiesEntry) {
                    cityEntry.value= data
                }
                override fun onError(state: Int, msg: String) {
                    // No message or toast is produced here, so an observer only sees null and must
                    // treat it as failure.
                    cityEntry.value= null
                }
            })
        return cityEntry
    }

    /**
     * getHotSearch
     */
    fun getHotSearch(hashMap: HashMap<String, String> ): MutableLiveData<HomeHotSearchEntry>{
        val si = MCHttpManager.create(SearchInterface::class.java)
        val hotSearchEntry: MutableLiveData<HomeHotSearchEntry> = MutableLiveData()
        MCHttpManager.request(
            si.getMovieHotSearch(hashMap),
            object : ListCallback<HomeHotSearchEntry> {
                override fun onResponse(data: HomeHotSearchEntry) {
                    hotSearchEntry.value= data
                }
                override fun onError(state: Int, msg: String) {
                    // Unlike the city lookup, the server message is toasted first, so the user
                    // sees a reason before observers receive null.
                    ToastHelper.showShort(msg)
                    hotSearchEntry.value= null
                }
            })
        return hotSearchEntry
    }

    /**
     * Search
     */
    fun getSearchData(hashMap: HashMap<String, String>): MutableLiveData<MovieTitle>{
        val movieVM: MutableLiveData<MovieTitle> = MutableLiveData()
        val apis = MCHttpManager.create(FilmApis::class.java)
        MCHttpManager.request(
            apis.searchResults(hashMap),
            object : ListCallback<MovieTitle> {
                override fun onResponse(data: MovieTitle) {
                    movieVM.value= data
                }

                override fun onError(state: Int, msg: String) {
                    // This handles failure the same way as the hot search: toast the message, then
                    // post null.
                    ToastHelper.showShort(msg)
                    movieVM.value= null

                }
            })
        return movieVM
    }

}
