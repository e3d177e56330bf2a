package com.obvenia.mcabin.entry

import com.chad.library.adapter.base.entity.SectionEntity
import com.obvenia.common.db.CitiesTable

class CityListSectionEntry : SectionEntity<CitiesTable> {

    constructor(isHeader: Boolean, header: String) : super(isHeader, header) {
        this.header = header
    }
    /**
     * Item rows set header to an empty string rather than leaving it unset by the item
     * constructor.
     */
    constructor(t: CitiesTable) : super(t) {
        header = ""
    }


}
