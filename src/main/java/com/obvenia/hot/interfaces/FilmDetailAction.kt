/*
 * FilmDetailActivity implements this and hands itself to its dialog fragment as the callback.
 */
package com.obvenia.hot.interfaces

/**
 * 影片详情页面关闭
 */
interface FilmDetailAction {
    fun closePage()
}
