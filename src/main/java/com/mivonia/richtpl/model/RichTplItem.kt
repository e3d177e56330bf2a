/*
 * One row for a multi-type list adapter: itemType selects the row layout and plateItem is always
 * supplied.
 */
package com.mivonia.richtpl.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obvenia.common.entry.film.PlateDetailEntry
import com.obvenia.common.entry.film.PlateItem
import com.obvenia.common.entry.film.RankEntry

/**
 * plateDetailEntry and rankEntry default to null and are mutable, so either payload can be
 * attached after the row is built.
 */
class RichTplItem(override val itemType: Int,
                  val plateItem: PlateItem,
                  var plateDetailEntry: PlateDetailEntry? = null,
                  var rankEntry: RankEntry? = null) : MultiItemEntity {

    /**
     * M1 to M11 are the itemType values, each equal to its own suffix number.
     */
    companion object{
        const val M1 = 1
        const val M2 = 2
        const val M3 = 3
        const val M4 = 4
        const val M5 = 5
        const val M6 = 6
        const val M7 = 7
        const val M8 = 8
        const val M9 = 9
        const val M10 = 10
        const val M11 = 11
    }
}
