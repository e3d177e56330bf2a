/*
 * Open base that gives repository subclasses a member extension for city names.
 */
package com.obvenia.common.base

open class BaseRepository {

    /**
     * 去除城市名中的 "市" 字
     */
    fun String.delShi(): String {
        // This removes every occurrence, so "上海市" becomes "上海".
        return this.replace("市", "")
    }
}
