/*
 * Wraps one FilmDetail as the overridden data property of a BaseResponse subclass.
 */
package com.obvenia.common.entry.film

import com.obvenia.common.entry.BaseResponse

data class FilmResponse(
    override val data: FilmDetail
) : BaseResponse()
