package com.obvenia.controller

/**
 * Chooses what the dialog's confirm button does in iKnow.
 */
enum class ActionType {
    RETRY,//重新获取设备状态
    CLOSE//关闭页面
}
