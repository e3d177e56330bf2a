/*
 * Immutable record for one plate item: ids, titles, tips, image and content links, sort order and
 * status strings.
 */
package com.obvenia.common.entry.film

data class PlateDetailData(
        val content_url: String,
        val content_url_type: Int,
        val film_status: String,
        val id: String,
        val pic_url: String,
        val sell_status: String,
        val sort: Int,
        val subtitle: String,
        val tips: String,
        val title: String,
        val type: Int
)
