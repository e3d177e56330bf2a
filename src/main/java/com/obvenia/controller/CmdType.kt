package com.obvenia.controller

/**
 * Stored as currentCmdType and passed back to fetch, naming the changed control.
 */
enum class CmdType {
    CHANGEVOLUME,//音量
    CHANGECOLOR,//色彩
    LIGHTSWITCH,//灯光
    AIRSWITCH,//空调开关
    AIRMODEL,//模式
    WINDMODEL,//风力
    TEMPERATURE,//温度
}
