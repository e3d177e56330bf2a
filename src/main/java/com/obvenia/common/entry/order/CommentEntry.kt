/*
 * Wraps a CommentData as the overridden data property of BaseResponse.
 */
package com.obvenia.common.entry.order

import com.obvenia.common.entry.BaseResponse

data class CommentEntry (override val data: CommentData): BaseResponse()
