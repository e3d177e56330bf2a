/*
 * Adapts roster records to SectionEntity so one adapter list can mix header rows, built from a
 * title, with item rows, built from a RosterEntryData.
 */
package com.obvenia.common.entry.film

import com.chad.library.adapter.base.entity.SectionEntity

class RosterEntry : SectionEntity<RosterEntryData> {

    constructor(isHeader: Boolean, header: String?) : super(isHeader, header)
    constructor(t: RosterEntryData) : super(t) {
        this.header = ""
        this.t = t
    }

}
