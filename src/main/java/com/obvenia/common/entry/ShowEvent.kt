package com.obvenia.common.entry

/**
 * show_num defaults to 1; source and alias fields default to empty strings.
 */
data class ShowEvent(
    var id: String,//id
    var type: String,//类型
    var source_one: String? = "",//数据来源一
    var source_two: String? = "",//数据来源二
    var source_three: String? = "",//数据来源三
    var alias: String? = "",//别名
    var show_num: Int? = 1,//埋点次数
    var banner_type: String? = "",
)
