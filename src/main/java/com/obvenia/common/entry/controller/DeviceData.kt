/*
 * Holds the state of the air conditioner, lamps, lock, sound, playback and skylight, and converts
 * it to or from JSON with Gson, which uses the property names as the JSON keys.
 */
package com.obvenia.common.entry.controller

import com.google.gson.Gson

data class DeviceData(
    val air_conditioner_inTemperature: String,
    var air_conditioner_mode: Int,
    var air_conditioner_windSpeedMode: Int,
    var aircondition_switch_status: Int,
    var aircondition_temperature: Int,
    val lamp_indoor_foot_switch_rgb: String,
    val lamp_indoor_foot_switch_status: String,
    val lamp_indoor_top_switch_rgb: String,
    val lamp_indoor_top_switch_status: String,
    val lock_status: String,
    val sound_ma: String,
    val air_switch_status: String,
    val play_state: String,
    val play_volume: String ,
    val skylight_status:String
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Works for any target class, not only DeviceData; Gson throws an exception if the JSON is
         * malformed.
         */
        fun <T> fromJson(json: String, clazz: Class<T>): T {
            return Gson().fromJson(json, clazz)
        }
    }
}
