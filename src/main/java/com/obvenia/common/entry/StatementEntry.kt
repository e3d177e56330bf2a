/*
 * Collects analytics values in fields named by key and reports when a batch is ready. setData
 * finds the declared field whose name equals key by reflection, stores strings and numbers
 * directly and appends any other value to a list, counting each one in the shared
 * StatementHelper.num.
 */
package com.obvenia.common.entry

import com.obvenia.common.helper.StatementHelper

class StatementEntry {
    companion object {
        const val CART = "1001"
        const val BUY = "1002"
    }

    var controller_stop_time: Any? = null//进入房间  退出房间
    var index_stop_time: Any? = null//进入首页  退出首页
    var use_time: Any? = null//使用时长
    var my_stop_time: Any? = null//进入我的  退出我的
    var trade_stop_time: Any? = null//进入商城  退出商城
    var wellReceived_stop_time: Any? = null//浅层延长 退出
    var show: Any? = null//展示

    //    点击
    var click: Any? = null

    /**
     * 开始购买
     */
    var create_trade: Any? = null

    /**
     * @param key 名称
     * @param value 参数
     */
    fun setData(
        key: String,
        value: Any,
        isImmediately: Boolean = false,
        cacheNum: Int = 10
    ): StatementEntry? {
        var found = false
        javaClass.declaredFields.forEach {
            if (found)//跳出
                return@forEach
            if (it.name == key) {
                found = true
                it.isAccessible = true
                when (value is String || value is Int || value is Long) {
                    true -> {
                        it.set(this, value)
                    }
                    else -> {
                        StatementHelper.num++
                        val list: MutableList<Any?> = when (it.get(this) == null) {
                            true -> {
                                mutableListOf<Any?>(value)
                            }
                            else -> {
                                it.get(this) as MutableList<Any?>
                            }
                        }
                        // Skipped for a new list so the first value is not added twice.
                        if (it.get(this) != null) {
                            list.add(value)
                        }
                        it.set(this, list)
                        // With the default cacheNum of 10, the call returns null while the
                        // incremented count is below 10, unless isImmediately is true.
                        if (StatementHelper.num < cacheNum&&!isImmediately) {
                            return null
                        }
                    }
                }
            }
        }
        // Null means either no field is named key or the value was held back for batching.
        return when (found) {
            true -> this
            false -> null
        }
    }

}
