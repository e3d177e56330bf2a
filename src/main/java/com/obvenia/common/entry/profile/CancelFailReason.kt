/*
 * A BaseResponse whose overridden data member is narrowed to ReasonData.
 */
package com.obvenia.common.entry.profile

import com.obvenia.common.entry.BaseResponse

data class CancelFailReason(
    override val data: ReasonData
) : BaseResponse()
