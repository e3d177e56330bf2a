/*
 * Wraps one CommonCinema as the data payload of a BaseResponse.
 */
package com.obvenia.common.entry.search

import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.film.CommonCinema

data class CinemaDetailEntry(override val data: CommonCinema) : BaseResponse()
