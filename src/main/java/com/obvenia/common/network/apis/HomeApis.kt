/*
 * Declares Retrofit calls for nearby cinemas and cinema details, sent as form-encoded POSTs, and
 * for the latest QR code, fetched with a GET whose five values travel as URL query parameters.
 */
package com.obvenia.common.network.apis

import com.obvenia.common.entry.film.CinemaEntry
import com.obvenia.common.entry.search.CinemaDetailEntry
import com.obvenia.common.entry.search.QrcodeEntry

import io.reactivex.Observable


import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * In getQrcode, Retrofit URL-encodes each argument into its named query parameter. All five are
 * non-null Strings, so every request carries all five names, even when a value is empty.
 */
interface HomeApis {

    /**
     * Post
     * 获取附近影院
     */
    @FormUrlEncoded
    @POST("api/v2/cinema/nearby")
    fun getNearByCinema(@FieldMap params: Map<String, String>): Observable<CinemaEntry>


    /**
     * post
     * 影院详情
     */
    @FormUrlEncoded
    @POST("api/v2/cinema/detail")
    fun getCinemaDetail(@FieldMap pars: Map<String, String>): Observable<CinemaDetailEntry>


    /**
     * Get
     * 获取最新二维码
     */
    @GET("api/v2/qrcode")
    fun getQrcode(
            @Query("activity_id") activity_id: String, @Query("client_type") client_type: String,
            @Query("auth_token") auth_token: String, @Query("app_version") app_version: String, @Query("timestamp") timestamp: String
    ): Observable<QrcodeEntry>

}
