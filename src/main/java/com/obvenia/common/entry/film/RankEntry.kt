/*
 * Wraps a response whose overridden data holds a list of rankings.
 */
package com.obvenia.common.entry.film

import com.obvenia.common.entry.BaseResponse

data class RankEntry(
        override val data: List<RankData>
): BaseResponse()
