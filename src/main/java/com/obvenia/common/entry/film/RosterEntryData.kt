/*
 * Holds one roster item's id, tips, title, actor, URLs and price, all as strings.
 */
package com.obvenia.common.entry.film

data class RosterEntryData(
    val id:String,
    val tips:String,
    val title:String,
    val actor:String,
    val content_url:String,
    val pic_url: String,
    val film_price: String
)
