/*
 * Holds a list of title and subtitle pairs, one per reason.
 */
package com.obvenia.common.entry.profile

/**
 * 不能注销账号的原因
 */
data class ReasonData(val message: List<ReasonItem>)

data class ReasonItem(val title: String, val subtitle: String)
