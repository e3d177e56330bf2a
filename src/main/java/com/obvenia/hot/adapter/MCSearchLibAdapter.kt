/*
 * Grid adapter for films in the search library. Each bind logs a show event, loads the poster and
 * title, and makes the poster open the movie detail page.
 */
package com.obvenia.hot.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.entry.ShowEvent
import com.obvenia.common.entry.search.SearchMovieFilm
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.common.entry.film.Source
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.hot.R

class MCSearchLibAdapter(data: MutableList<SearchMovieFilm>) :
    BaseQuickAdapter<SearchMovieFilm, BaseViewHolder>(R.layout.recommend_tow_item, data) {
    override fun convert(helper: BaseViewHolder, item: SearchMovieFilm) {
        // Runs on every bind, so a film scrolled back into view is reported again.
        StatisticalMethod.showEvent(ShowEvent(item.id, "", "全部影片"))
        val mCommonGridBigIv = helper.getView<SimpleDraweeView>(R.id.mCommonGridBigIv)
        val mCommonGridBigTitle = helper.getView<TextView>(R.id.mCommonGridBigTitle)
        mCommonGridBigIv.setImageURI(item.image_url)
        mCommonGridBigTitle.text = item.film_name

        bindEvent(mCommonGridBigIv, item)
    }

    /**
     *事件监听
     */
    private fun bindEvent(iv: SimpleDraweeView, smInfo: SearchMovieFilm) {
        // Setting a new listener on each bind replaces the old one, so a recycled poster opens the
        // film it now shows.
        iv.setOnClickListener {
            // The route params come from a Source tagged 全部影片, with film_id added. For example,
            // film 42 opens /movie/detail with those source fields and film_id 42.
            val params = Source("全部影片", "").toHashMap()
            params.put("film_id", smInfo.id)
            MCRouterUtils.navigationActivity("/movie/detail", params)
        }

    }

}
