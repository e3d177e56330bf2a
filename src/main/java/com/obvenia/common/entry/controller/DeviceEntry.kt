/*
 * A response type that overrides the data member of BaseResponse with a DeviceData.
 */
package com.obvenia.common.entry.controller

import com.obvenia.common.entry.BaseResponse

data class DeviceEntry(
    override val data: DeviceData,
) : BaseResponse()
