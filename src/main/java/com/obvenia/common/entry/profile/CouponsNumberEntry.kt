/*
 * Response type whose data payload is a CouponsData, which in turn wraps a Nums value.
 */
package com.obvenia.common.entry.profile

import com.obvenia.common.entry.BaseResponse

data class CouponsNumberEntry(
    override val data: CouponsData
) : BaseResponse()
