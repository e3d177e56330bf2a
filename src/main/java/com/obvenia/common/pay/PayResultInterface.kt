/*
 * Declares the Retrofit form-encoded POST that asks the server to open a cinema cabin device,
 * returning an Observable of RequestEntry.
 */
package com.obvenia.common.pay

import com.obvenia.common.pay.entry.RequestEntry

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayResultInterface {

    /**
     * 进入电影仓
     */
    @FormUrlEncoded
    @POST("api/v2/device/open")
    fun openCabin(@FieldMap par: Map<String, String>): Observable<RequestEntry>
}
