/*
 * Wraps TypeData as a BaseResponse payload, declared var so it can be reassigned.
 */
package com.obvenia.common.entry.search

import com.obvenia.common.entry.BaseResponse

data class MCSearchEntry(override var data: TypeData) : BaseResponse()
