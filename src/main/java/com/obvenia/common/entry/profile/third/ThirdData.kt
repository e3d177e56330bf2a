/*
 * Collects third-party login fields, all defaulting to empty strings, and turns the whole object
 * into JSON with Gson.
 */
package com.obvenia.common.entry.profile.third

import com.google.gson.Gson
import java.io.Serializable

/**
 * 第三方登录信息
 */
class ThirdData : Serializable {
    var access_token = ""
    var head_image = ""
    var nickname = ""
    var unionid = ""
    var openid = ""
    var platform = ""
    var version = ""
    var device_no = ""
    var mobile = ""
    var verify_code = ""

    fun toJson(): String = Gson().toJson(this)
}
