/*
 * Response type whose data field overrides BaseResponse's and holds a VersionData.
 */
package com.obvenia.upgrade.entry

import com.obvenia.common.entry.BaseResponse

data class VersionEntry(
    override var data: VersionData
):BaseResponse()
