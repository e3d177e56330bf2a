/*
 * Response type whose data payload is a FavWrapper holding films with count and page totals.
 */
package com.obvenia.common.entry.profile

import com.obvenia.common.entry.BaseResponse

data class FavResponse(override val data: FavWrapper) : BaseResponse()
