/*
 * Response type for the splash-screen request, holding SplashTable rows in the inherited data
 * field.
 */
package com.obvenia.host.entry

import com.obvenia.common.db.SplashTable
import com.obvenia.common.entry.BaseResponse

data class SplashEntry(
    override var data: List<SplashTable>
) : BaseResponse()
