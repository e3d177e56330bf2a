package com.obvenia.common.entry.profile

import java.io.Serializable

/**
 * 优惠券使用说明
 */
data class Remark(val remark: String) : Serializable
