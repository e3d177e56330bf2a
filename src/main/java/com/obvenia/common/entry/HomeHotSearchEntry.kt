package com.obvenia.common.entry

/**
 * 用户热门搜索实体类
 */
data class HomeHotSearchEntry(override var data:List<String>):BaseResponse()
