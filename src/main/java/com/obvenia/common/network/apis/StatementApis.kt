/*
 * Declares a single form-encoded POST that sends a map of statistics fields and emits the parsed
 * BaseResponse through an RxJava Observable.
 */
package com.obvenia.common.network.apis

import com.obvenia.common.entry.BaseResponse

import io.reactivex.Observable


import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface StatementApis {


    /**
     * post
     * 统计接口
     */
    @FormUrlEncoded
    @POST("api/v2/statistics/index")
    fun index(@FieldMap pars: Map<String, String>): Observable<BaseResponse>

}
