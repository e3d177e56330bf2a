/*
 * Holds a list of Film objects alongside the total item count and total page count.
 */
package com.obvenia.common.entry.profile

import com.obvenia.common.entry.film.Film

data class FavWrapper(val films: List<Film>, val total_count: Int, val total_pages: Int)
