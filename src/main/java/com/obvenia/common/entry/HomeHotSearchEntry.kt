package com.obvenia.common.entry

/**
 * 用户热门搜索实体类
 */
data class HomeHotSearchEntry(private var data:List<String>):BaseResponse(){

    override fun getData(): List<String> {
        return data
    }

    fun setData(data: List<String>) {
        this.data = data
    }

}
