/*
 * Integer codes carried in MCEvent.code so that subscribers can tell events apart.
 */
package com.obvenia.common.eventbus

object EventCode {
    /**
     * Every constant here has a distinct value. A new code must not reuse any of them, or two
     * events would share one code.
     */
    const val SEARCH_CINEMA_EVENT_CODE = 100
    const val REFRESH_CITY_INFO_EVENT_CODE = 101
    const val STYLE_CINEMA_MOVIE_EVENT_CODE = 102
    const val STYLE_MANAGER_EVENT_CODE = 103
    const val MESSAGE_IS_READ_EVENT_CODE = 104
    const val AUTO_CLOSE_ORDER_EVENT_CODE = 105
    const val HAND_CLOSE_ORDER_EVENT_CODE = 106
    /**
     * 1001 lies outside the 99–123 range that all the other codes use.
     */
    const val REFRESH_CITY_DEF_EVENT_CODE = 1001
    const val CHECK_MAIN_FIRST_PAGE: Int = 99
    const val SCAN_CONTROLLER: Int = 111
    const val TO_FRAGMENT: Int = 110
    const val UPDATE_MOBILE: Int = 113
    const val LOGIN: Int = 112
    const val FINISH: Int = 115
    const val ORDER: Int = 114
    const val SELECTORDER_REFESH: Int = 116
    const val TIMECDOWN_FINISH: Int = 117
    const val CLOSE_ORDER: Int = 118
    const val UPADATE_FARAGMENT: Int = 119
    const val NEW_PUSH: Int = 120
    const val HAS_READ: Int =121
    const val LOGOUT: Int = 122
    const val CANCEL: Int = 123
}
