/*
 * Sends device status queries and device control commands. Each returns a LiveData that the
 * request callback fills later. Status queries are sent as a string map. Control commands are
 * first serialized into a JSON request body, so map values may be of any type Gson can write.
 */
package com.obvenia.common.network.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.controller.DeviceEntry
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.ControllerApis
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

object ControllerRepository {


    //获取设备状态
    fun getDeviceState(map: HashMap<String, String>): MutableLiveData<DeviceEntry> {
        val deviceEntryModel = MutableLiveData<DeviceEntry>()
        val apis = MCHttpManager.create(ControllerApis::class.java)
        MCHttpManager.request(apis.getDeviceState(map), object : ListCallback<DeviceEntry> {
            override fun onResponse(data: DeviceEntry) {
                deviceEntryModel.value = data
            }

            override fun onError(state: Int, msg: String) {
                // On failure, null is posted and the message is toasted, so observers should read
                // null as an error.
                deviceEntryModel.value = null
                ToastHelper.showShort(msg)
            }
        })
        return deviceEntryModel
    }

    //设备控制
    fun deviceControl(map: HashMap<String, Any>): MutableLiveData<BaseResponse> {
        val baseModel = MutableLiveData<BaseResponse>()
        // disableHtmlEscaping keeps characters such as <, > and & literal instead of writing them
        // as unicode escapes. enableComplexMapKeySerialization only changes output for
        // non-primitive map keys, and this map's keys are Strings.
        val gson = GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create()
        //转化成json
        val json = gson.toJson(map)
        //生成请求体
        val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val apis = MCHttpManager.create(ControllerApis::class.java)
        MCHttpManager.request(apis.deviceControl(requestBody),
                object : ListCallback<BaseResponse> {
                    override fun onResponse(data: BaseResponse) {
                        baseModel.value = data
                    }

                    override fun onError(state: Int, msg: String) {
                        // Failure posts null without any toast, so the caller is responsible for
                        // telling the user that the control command failed.
                        baseModel.value = null
                    }
                }
        )
        return baseModel
    }

}
