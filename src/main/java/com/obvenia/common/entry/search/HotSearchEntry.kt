/*
 * Wraps a list of HotSearchData entries as a BaseResponse payload.
 */
package com.obvenia.common.entry.search

import com.obvenia.common.entry.BaseResponse

data class HotSearchEntry(override val data: List<HotSearchData>) : BaseResponse()
