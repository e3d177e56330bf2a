package com.obvenia.common.entry

/**
 * 创建订单所需要的参数实体
 */
data class CreateTrade(
    var trade_id : String ="",       // 套餐ID
    var source_one: String? = "",    // 渠道（oppo oppo渠    正常用：default，指 打包时,内部携带的渠道号
    var source_two: String? = "",    // 二级渠道             Android,enterprise企业包)            正常用：default，指 打包时,内部携带的渠道号
    var source_three: String? = "",  // 三级渠道
    var alias: String? = ""          // 套餐alias
)
