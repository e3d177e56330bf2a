package com.obvenia.mcabin.entry

/**
 * Status defaults to 1, which the adapter shows with no badge; opening times default to empty
 * strings.
 */
data class CinemaItemEntry(
    var id: Int, //商铺id
    var name: String,       //商铺名
    var address: String,    //商铺地址
    var location: String,   //商铺经纬度
    var province: String,   //省
    var city: String,       //城市

    var distance: String,   //距离
    var longitude: Double,//经纬度
    var latitude: Double,

    var bussiness_start_time: String? = "",//营业开始时间
    var bussiness_end_time: String? = "",//营业结束时间

    val status: Int = 1,        //状态

    )
