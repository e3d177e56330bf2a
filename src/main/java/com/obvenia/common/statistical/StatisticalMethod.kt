package com.obvenia.common.statistical

import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.entry.CreateTrade
import com.obvenia.common.entry.ShowEvent

/**
 * @des 统计方法实体类
 */
object StatisticalMethod {


    /**
     * 创建订单
     */
    @StateAnnotation
    fun create(create_trade:CreateTrade){}

    /**
     * 记录什么事件窗口显示到屏幕可视区域
     */
    @StateAnnotation
    fun showEvent(show: ShowEvent){}

    /**
     * 记录什么事件，点击
     */
    @StateAnnotation
    fun clickEvent(click: ClickEvent){}
}
