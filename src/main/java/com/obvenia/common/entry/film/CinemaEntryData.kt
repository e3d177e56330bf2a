/*
 * Pairs a list of possibly-null CommonCinema entries with one OtherStore.
 */
package com.obvenia.common.entry.film

data class CinemaEntryData(
    var often_use_store: List<CommonCinema?>,
    var other_store: OtherStore
)
