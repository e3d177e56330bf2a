/*
 * Declares Retrofit POST calls that send device commands and fetch device lists with their states,
 * each emitting its parsed reply through an RxJava Observable.
 */
package com.obvenia.common.network.apis

import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.controller.DeviceEntry

import io.reactivex.Observable


import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * deviceControl sends its RequestBody unchanged, so the caller sets the media type; getDeviceState
 * turns each map entry into a form field.
 */
interface ControllerApis {


    /**
     *  POST
     *  设备控制
     */
    @POST("api/v2/device/control")
    fun deviceControl(@Body pars: RequestBody): Observable<BaseResponse>

    /**
     *  POST
     *  影厅设备列表与状态
     */
    @FormUrlEncoded
    @POST("api/v2/device/status")
    fun getDeviceState(@FieldMap par: Map<String, String>): Observable<DeviceEntry>

}
