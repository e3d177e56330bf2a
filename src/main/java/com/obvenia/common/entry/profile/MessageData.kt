/*
 * Holds one page of Notice items with paging fields; every property is a var, so each can be
 * reassigned.
 */
package com.obvenia.common.entry.profile

data class MessageData(
    var limit: Int,
    var notices: List<Notice>,
    var page: Int,
    var pageSize: Int,
    var total: Int,
)
