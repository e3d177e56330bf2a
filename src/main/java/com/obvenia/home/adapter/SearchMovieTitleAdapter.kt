/*
 * Binds each search result film to one list row: every bind logs a show event carrying the film id
 * and the search source, sets the poster URI, and fills the name, score, genre and length, actors
 * and price texts.
 */
package com.obvenia.home.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.entry.ShowEvent
import com.obvenia.common.entry.search.SearchMovieFilm
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.home.R

class SearchMovieTitleAdapter(
        private val context: Context,
        data: List<SearchMovieFilm>,
        private val source2: String   //搜索影片启播来源
) : BaseQuickAdapter<SearchMovieFilm, BaseViewHolder>(R.layout.activity_serarch_movie_item, data) {


    override fun convert(helper: BaseViewHolder, item: SearchMovieFilm) {
        // The event is sent from convert, so it fires each time a row is bound, and again when a
        // recycled row shows the same film after scrolling back.
        StatisticalMethod.showEvent(ShowEvent(item.id, "", "搜索", source2))
        helper.getView<SimpleDraweeView>(R.id.mCommonMovieIv).setImageURI(item.image_url)
        helper.setText(R.id.mCommonMovieNameTv, item.film_name)
                .setText(R.id.mScoreTv, item.score)
                .setText(R.id.mCommonMovieTypeTv, item.clazz.replace(",", "/") + "/" + item.length + "分钟")
                .setText(R.id.mCommonMovieActorTv, "主演：" + item.actor)
                .setText(R.id.mCommonMoviePrice, "¥" + item.ht_price)
    }

}
