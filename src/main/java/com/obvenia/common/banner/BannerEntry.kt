/*
 * Wraps a list of BannerData as the data of a BaseResponse.
 */
package com.obvenia.common.banner

import com.obvenia.common.entry.BaseResponse

data class BannerEntry(override val data: List<BannerData>) : BaseResponse()
