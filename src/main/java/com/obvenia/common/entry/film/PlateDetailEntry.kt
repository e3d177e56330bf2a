/*
 * Wraps a response whose overridden data holds a list of plate items.
 */
package com.obvenia.common.entry.film

import com.obvenia.common.entry.BaseResponse

data class PlateDetailEntry(
        override val data: List<PlateDetailData>
) : BaseResponse()
