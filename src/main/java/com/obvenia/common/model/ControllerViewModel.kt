/*
 * Adds device status and control requests on top of CommonViewModel. Optional JSON command data is
 * parsed into a map before sending. Control results replace the inherited baseModel.
 */
package com.obvenia.common.model

import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.obvenia.common.entry.controller.DeviceEntry
import com.obvenia.common.network.repository.ControllerRepository

class ControllerViewModel : CommonViewModel() {
    var deviceEntryModel: MutableLiveData<DeviceEntry> = MutableLiveData()

    fun getDeviceState(hallId: String){
        val map =
            hashMapOf<String, String>(
                "version" to "1.3",
                "hall_id" to hallId,
            )
        deviceEntryModel = ControllerRepository.getDeviceState(map)
    }

    fun deviceControl(hallId: String, orderId: String, cmd: String, dataVal: String = "") {
        // An empty dataVal is sent as the empty string. Otherwise it must be a JSON object: for
        // "{\"level\":3}", Gson gives a map whose level is 3.0, because untyped numbers become
        // Double. Malformed JSON makes fromJson throw.
        var param: Any = dataVal
        if (dataVal.isNotEmpty()) {
            val gson = GsonBuilder().enableComplexMapKeySerialization()
                .disableHtmlEscaping().create()
            val mapType = object : TypeToken<Map<String, Any>>() {}.type
            param = gson.fromJson(dataVal, mapType)
        }
        val map =
            hashMapOf<String, Any>(
                "version" to "1.3",
                "hall_id" to hallId,
                "trade_id" to orderId,
                "cmd" to cmd,
                "data" to param
            )
        // The result replaces the inherited baseModel, so it competes with setFilmFav and
        // systemPay for that property.
        baseModel = ControllerRepository.deviceControl(map)
    }
}
