/*
 * Wraps cinema data in the shared response type by overriding its data property.
 */
package com.obvenia.common.entry.film

import com.obvenia.common.entry.BaseResponse

data class CinemaEntry(override var data: CinemaEntryData) : BaseResponse()
