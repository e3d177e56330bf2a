/*
 * Declares Retrofit calls for cinema schedules, film details, ranking lists, plates, banners,
 * favourites, order creation, search and a system payment call. Every method is a form-encoded
 * POST in which each map entry becomes a field of the request body. The reply is converted into
 * the named entry type and emitted through an RxJava Observable. Nothing is sent until that
 * Observable is subscribed, and each subscription issues its own request.
 */
package com.obvenia.common.network.apis

import com.obvenia.common.banner.BannerEntry
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.film.CinemaTimerEntry
import com.obvenia.common.entry.film.CreateOrderResponse
import com.obvenia.common.entry.film.FilmResponse
import com.obvenia.common.entry.film.PlateDetailEntry
import com.obvenia.common.entry.film.PlateEntry
import com.obvenia.common.entry.film.RankEntry
import com.obvenia.common.entry.film.RosterName
import com.obvenia.common.entry.film.RosterResponse
import com.obvenia.common.entry.search.MCSearchEntry
import com.obvenia.common.entry.search.MovieTitle

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Paths have no leading slash, so Retrofit resolves them against the full path of the base URL.
 * Parameters typed HashMap accept only that class from Kotlin callers, while Map accepts any map.
 * Retrofit rejects a null key or value in a field map with an error before anything is sent. With
 * the RxJava adapter, an HTTP status outside 200 to 299 reaches onError as an HttpException
 * instead of being parsed. setFav and systemPay both return BaseResponse, so their replies are
 * read through the same fields.
 */
interface FilmApis {

    /**
     * post
     * 影院排期
     */
    @FormUrlEncoded
    @POST("api/v2/cinema/hallTimes")
    fun getCinemaTimer(@FieldMap pars: Map<String, String>): Observable<CinemaTimerEntry>


    /**
     * post
     * 电影详情
     */
    @FormUrlEncoded
    @POST("api/v2/film/detail")
    fun getFilmDetail(@FieldMap pars: Map<String, String>): Observable<FilmResponse>


    /**
     * Post
     * 正在热映 即将上映
     */
    @FormUrlEncoded
    @POST("api/v2/filmSort/rankingFilmList")
    fun getRosterList(@FieldMap pars: Map<String, String>): Observable<RosterResponse>


    /**
     * post
     * 排行榜轮播信息
     */
    @FormUrlEncoded
    @POST("api/v2/filmSort/rankingList")
    fun getRosterName(@FieldMap params: Map<String, String>): Observable<RosterName>

    /**
     * 获取板块列表接口
     */
    @FormUrlEncoded
    @POST("api/v2/wellReceived/getPlateList")
    fun getPlateList(@FieldMap pars: Map<String, String>): Observable<PlateEntry>


    /**
     * 获取板块详情
     */
    @FormUrlEncoded
    @POST("api/v2/wellReceived/getPlateDetail")
    fun getPlateDetail(@FieldMap hashMap: HashMap<String, String>): Observable<PlateDetailEntry>

    /**
     * 获取榜单列表
     */
    @FormUrlEncoded
    @POST("api/v2/wellReceived/getRankingListByPlateId")
    fun getRankList(@FieldMap hashMap: HashMap<String, String>): Observable<RankEntry>


    /**
     * Post
     * banner
     */
    @FormUrlEncoded
    @POST("api/v2/FilmSort/bannerList")
    fun getBanner(@FieldMap pars: Map<String, String>): Observable<BannerEntry>


    /**
     * Post
     * 电影的收藏
     */
    @FormUrlEncoded
    @POST("api/v2/movies/add_favorite")
    fun setFav(@FieldMap pars: Map<String, String>): Observable<BaseResponse>


    /**
     * post
     * 下单接口
     */
    @FormUrlEncoded
    @POST("api/v2/order/create")
    fun createOrder(@FieldMap pars: Map<String, String>): Observable<CreateOrderResponse>


    /**
     * post
     * 影片搜索接口
     */
    @FormUrlEncoded
    @POST("api/v2/movies/search/results")
    fun searchResults(@FieldMap pars: Map<String, String>): Observable<MovieTitle>

    /**
     * 模糊搜索电影类型
     */
    @FormUrlEncoded
    @POST("api/v2/movies/get_film_type")
    fun searchResultsLabel(@FieldMap pars: Map<String, String>): Observable<MCSearchEntry>

    /**
     * 补单接口
     */
    @FormUrlEncoded
    @POST("api/v2/pay/systemPay")
    fun systemPay(@FieldMap params: Map<String, String>): Observable<BaseResponse>


}
