/*
 * Wraps a PlateDetailData as a SectionEntity so one sectioned list can hold both content rows and
 * header rows; the first constructor builds a content row with a title, and the second builds a
 * header row with an optional picture.
 */
package com.mivonia.richtpl.model

import com.chad.library.adapter.base.entity.SectionEntity
import com.obvenia.common.entry.film.PlateDetailData

class RankSectionEntry :SectionEntity<PlateDetailData >{
    /**
     *
     * content的图片
     */
    var picUrl: String? = ""

    /**
     * Set only by the content-row constructor; header rows keep it empty.
     */
    var title: String = ""

    constructor(rankItem: PlateDetailData, header: String? = "", title: String = "") : super(rankItem) {
        this.header = header
        this.t = rankItem
        this.title = title
    }

    /**
     *
     * @param isHeader
     * @param header
     * @param picUrl
     */
    constructor(isHeader: Boolean, header: String?, picUrl: String? = "") : super(isHeader, header) {
        // Header rows store the header text and picUrl but leave title empty.
        this.header = header
        this.picUrl = picUrl
    }
}
