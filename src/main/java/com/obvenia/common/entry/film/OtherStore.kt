/*
 * Holds a list of CommonCinema with total count and pages, all reassignable.
 */
package com.obvenia.common.entry.film

data class OtherStore(
    var cinemas: List<CommonCinema>,
    var total_count: Int,
    var total_pages: Int
)
