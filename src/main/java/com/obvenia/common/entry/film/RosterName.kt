/*
 * Response type whose overridden data field carries a list of RosterInfo.
 */
package com.obvenia.common.entry.film

import com.obvenia.common.entry.BaseResponse

data class RosterName
    (
    override val data:List<RosterInfo>
    ):BaseResponse()
