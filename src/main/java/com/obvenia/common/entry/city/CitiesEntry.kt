/*
 * Response whose data field is typed as CitiesData, overriding BaseResponse.
 */
package com.obvenia.common.entry.city

import com.obvenia.common.entry.BaseResponse

data class CitiesEntry(
    override val data: CitiesData
): BaseResponse()
