/*
 * Section entry for the shop list: a header with a title, or a shop item.
 */
package com.obvenia.mcabin.entry

import com.chad.library.adapter.base.entity.SectionEntity

class CinemaHeadEntry : SectionEntity<CinemaItemEntry> {

    constructor(t: CinemaItemEntry) : super(t)

    constructor(isHeader: Boolean, header: String) : super(isHeader, header) {
        this.header = header
    }

}
