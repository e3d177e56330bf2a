/*
 * Holds route paths and activity class names as compile-time constants, so callers and
 * MCRouterUtils share one value instead of repeating string literals. Route paths take the
 * "/group/name" form; ARouter treats the first segment as the group by default.
 */
package com.obvenia.common.router

object MCRouterConstant {

    /**
     * Both main-activity constants hold the same fully qualified class name rather than a route
     * path, which suits name-based launching such as MCRouterUtils.startActivityWithName.
     */
    const val START_MAIN_ACTIVITY = "com.obvenia.host.MainActivity"
    const val HOST_MAIN_ACTIVITY = "com.obvenia.host.MainActivity"

    //选择地点弹窗
    const val SELECT_MAP_DIALOG = "/dialog/map"
    //浏览器打开
    const val WEB_VIEW = "/web/webview"
    //更新安装
    const val UPD_APP = "/upd/app"
    //首页
    const val MAIN_TAB_HOME = "/home/main"

    //观影
    const val MAIN_TAB_HOT = "/hot/main"

    //观影
    const val MAIN_TAB_CONTROL = "/control/main"

    //新观影
    const val MAIN_TAB_CONTROL_NEW = "/new/control"

    //订单
    const val MAIN_TAB_ORDER = "/order/main"

    //我的
    const val MAIN_TAB_MINE = "/mine/main"

    //科普
    const val HOT = "/hot/hot"

    //富文本
    const val RICH_TPL = "/rich/tpl"

    //电影
    const val MAIN = "/tape/main"

    //系统消息
    const val MINE_SYSTEM = "/mine_system/notice"

    //系统推荐
    const val MINE_RECOMMEND = "/mine_recommend/notice"


    //电影院 main
    const val CABIN_MAIN = "/main/cabin"

    //影院列表
    const val CABIN_LIST = "/mc_cabin/cabin"

    //地图选影院
    const val CABIN_MAP = "/mc_map/map"

    //地图
    const val CABIN_MAPACTIVITY = "/mc_map/mapactivity"

    //城市列表
    const val CITY_LIST = "/city/list"

    //影片订单详情
    const val FILM_ORDER = "/film_order/detail"

    //电影院 搜索页面
    const val SEARCH = "/home/search"

    //电影详情
    const val FILM_DETAIL = "/movie/detail"

    //电影院搜索
    const val SEARCH_LIB_ACTIVITY = "/searchlib/main"


    //控制设备
    const val CONTROL_AIR = "/air/control"
    /**
     * Falls under the device-control comment above, but its group is "light", not "air", because
     * the group comes from the first segment.
     */
    const val CONTROL_LIGHT = "/light/control"

    //订单支付详情
    const val FILM_ORDER_PAY = "/film_order_pay/detail"


    //打开设备
    const val CONTROLLER_ACTIVITY = "/request/controll"
    /**
     * Both device routes share the "request" group and differ only in their last segment.
     */
    const val OPEN_DEVICE = "/request/open"

    //优惠券
    const val MAIN_COUPONS = "/coupons/main"
    /**
     * Shares the "coupons" group with MAIN_COUPONS.
     */
    const val CHOOSE_COUPONS = "/coupons/choose"

    //我的评价
    const val ORDER_ASSESS = "/order/assess"

    //订单详情
    const val ORDER_DETAIL = "/order/detail"

    // 请求包厢
    const val REQUEST_MAIN = "/mrequestcabin/main"

    //登录
    const val MINE_SIGN = "/me/sign"


    //设置
    const val MINE_SETTING = "/mine_setting/main"
}
