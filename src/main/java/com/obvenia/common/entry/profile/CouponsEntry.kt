/*
 * Response type whose data payload, overriding BaseResponse's, is a CouponsEntryData page of
 * coupons.
 */
package com.obvenia.common.entry.profile

import com.obvenia.common.entry.BaseResponse

data class CouponsEntry(
    override val data: CouponsEntryData
) : BaseResponse()
