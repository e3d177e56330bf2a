/*
 * Supplies a CinemaTimerData payload as the overridden data property of BaseResponse.
 */
package com.obvenia.common.entry.film

import com.obvenia.common.entry.BaseResponse

data class CinemaTimerEntry(
    override var data: CinemaTimerData
) : BaseResponse()
