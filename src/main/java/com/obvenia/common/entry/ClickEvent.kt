package com.obvenia.common.entry

/**
 * 保存用户展示/点击事件所需要的参数实体类
 */
data class ClickEvent(
    /**
     * banner/home: 视频（电影）ID 或者 跳转链接id
     * 详情: 视频（电影）id
     * 追剧: 追剧id
     * reel：成片id
     * dy_reel：抖音成片id
     * dy_video：抖音视频id
     * huoshan_video：火山视频id
     * baidu_video: 百度视频id
     * kuaishou_video:快手视频id
     */
    var id: String,

    /**
     * banner/home: 视频详情、追剧详情、网络链接、直播间链接、回看直播间，抖音直播间链接
     * 详情: 展示、播放
     * 追剧: 展示
     * 成片：播放
     * 抖音成片：播放
     * 抖音视频：播放，点击播放次数
     * 火山视频：播放，点击播放次数
     * 百度视频：播放，点击播放次数
     * 快手视频：播放，点击播放次数
     */
    var type: String,

    //来源渠道 本地：guerrilla - 游击    正常：normal，指 从哪里唤起APP
    var source_one: String? = "",

    //具体渠道 一级渠道号,       正常：default，指 打包时,内部携带的渠道号
    var source_two: String? = "",
    //二级渠道号
    var source_three: String? = "",

    /**
     * 渠道号统计
     * 点了下载app弹窗上到下button
     * 0=播放；1=西瓜；2=应用宝；3=App Store
     */
    var alias: String? = "",

    //app 播放视频结束时间（单位是毫秒），type=film_detail_stop 属性为film_detail_stop_time
    var film_detail_stop_time: Long? = 0,

    //展示：show_banner，点击：click_banner   属性为click_num（ int 点击次数）
    var click_num: Int? = 1,

    //展示，点击banner属性，属性为click_num（int 点击次数）
    // banner的来源类型 featured精选 intelligent智能 left_rail左侧导航 flow流媒 buddy伙伴
    var banner_type: String? = ""
)
