/*
 * Immutable record for one plate: id, name, title, subtitle, sort order, style type and title
 * background URL.
 */
package com.obvenia.common.entry.film

data class PlateItem(
        val id: String,
        val plate_name: String,
        val plate_title: String,
        val plate_subtitle: String,
        val sort: Int,
        val style_type: Int,
        val title_bg_url: String
)
