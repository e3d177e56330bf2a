/*
 * Retrofit interface whose one call posts form fields to the start-screen endpoint and emits the
 * parsed SplashEntry as an Observable.
 */
package com.obvenia.host.http

import com.obvenia.host.entry.SplashEntry
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HostInterface {

    //启动页
    @FormUrlEncoded
    @POST("api/v2/filmSort/startScreen")
    fun splashPage(@FieldMap pars: Map<String, String>): Observable<SplashEntry>

}
