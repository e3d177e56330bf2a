/*
 * Response type whose overridden data field carries a single RosterData.
 */
package com.obvenia.common.entry.film

import com.obvenia.common.entry.BaseResponse

data class RosterResponse
    (
    override val data:RosterData
    ):BaseResponse()
