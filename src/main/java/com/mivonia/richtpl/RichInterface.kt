/*
 * Callbacks that row views invoke to start buying a film, given its id and statistics source.
 */
package com.mivonia.richtpl

import com.obvenia.common.entry.film.Source

interface RichInterface {

    fun showShopDialog(filmId: String, source: Source)


    fun chooseTime(filmId: String, source: Source)

    fun createOrder(filmId: String, source: Source)
}
