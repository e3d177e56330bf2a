package com.obvenia.common.entry

import com.google.gson.Gson

/**
 *  desc   :接口返回的最外层json对象
 */
open class BaseResponse {
    val code = 1

    val msg = ""

    @Transient
    open val data: Any? = null

    val timestamp = ""

    /**
     * 转为json字符串
     *
     * @return json
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        /**
         * 用来将data段反转为json的实体对象
         *
         * @param json  data段的json字符串
         * @param clazz 实体类型
         * @return 实体
         */
        fun <T> fromJson(json: String, clazz: Class<T>): T {
            return Gson().fromJson(json, clazz)
        }
    }


}
