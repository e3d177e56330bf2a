/*
 * Renders Film rows: each bind logs a show event for the film, fills the name, director, actor and
 * type labels, sends taps on vFavStatus to the adapter's child-click listener, and loads the cover
 * from the film's pic URL.
 */
package com.obvenia.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.entry.ShowEvent
import com.obvenia.common.entry.film.Film
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.mine.R

class CollectionAdapter(data: List<Film>) :
  BaseQuickAdapter<Film, BaseViewHolder>(R.layout.item_collection, data) {
  override fun convert(helper: BaseViewHolder, item: Film) {
    // Runs on every bind, so a row scrolled away and back logs its film again.
    StatisticalMethod.showEvent(ShowEvent(item.id, "", "收藏"))
    helper.setText(R.id.tvMovieName, item.title)
      .setText(R.id.tvDirector, "导演：${item.director}")
      .setText(R.id.tvMajor, "主演：${item.actor}")
      .setText(R.id.tvMovieType, "类型：${item.`class`}")
      .addOnClickListener(R.id.vFavStatus)
    val ivMovieCover: SimpleDraweeView = helper.getView<SimpleDraweeView>(R.id.ivMovieCover)

    ivMovieCover.setImageURI(item.pic)
  }
}
