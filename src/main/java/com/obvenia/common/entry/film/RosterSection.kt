/*
 * Section list item that passes its header flag and header text to SectionEntity.
 */
package com.obvenia.common.entry.film

import com.chad.library.adapter.base.entity.SectionEntity

class RosterSection(isHeader:Boolean,header:String):SectionEntity<RosterEntryData>(isHeader,header)
