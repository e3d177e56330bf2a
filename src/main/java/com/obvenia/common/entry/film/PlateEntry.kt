/*
 * Wraps a response whose overridden data holds a single PlateData value.
 */
package com.obvenia.common.entry.film

import com.obvenia.common.entry.BaseResponse

data class PlateEntry(
        override val data: PlateData
) : BaseResponse()
