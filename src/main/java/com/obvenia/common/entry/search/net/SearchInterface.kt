/*
 * Retrofit service with two form-encoded POST calls. Each call sends a caller-built field map and
 * returns an RxJava Observable that emits the parsed response entry.
 */
package com.obvenia.common.entry.search.net

import com.obvenia.common.entry.HomeHotSearchEntry
import com.obvenia.common.entry.city.CitiesEntry
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SearchInterface {
    @POST("api/v2/cinema/cities")
    @FormUrlEncoded
    fun getCityList(@FieldMap pars: Map<String, String>): Observable<CitiesEntry>

    @FormUrlEncoded
    @POST("api/v2/movies/search/keywords/hot")
    fun getMovieHotSearch(@FieldMap path: Map<String, String>): Observable<HomeHotSearchEntry>


}
