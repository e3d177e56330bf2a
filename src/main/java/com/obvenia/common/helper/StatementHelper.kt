/*
 * Collects key/value pairs into one StatementEntry. Whenever setData returns data, it sends that
 * data through StatementViewModel and starts a fresh entry.
 */
package com.obvenia.common.helper

import com.obvenia.common.entry.StatementEntry
import com.obvenia.common.model.StatementViewModel

object StatementHelper {

    private var statementEntry = StatementEntry()
    private val statementViewModel = StatementViewModel()
    var num = 0
    fun state(key: String, value: Any) {
        val isRequest = key in setOf("click", "create_trade")
        val data = statementEntry.setData(key, value, isRequest)
        data?.let {
            statementViewModel.state(it)
            // Resetting after each send means the keys that follow build up a new, empty entry.
            init()
        }

    }

    fun init() {
        num = 0
        statementEntry = StatementEntry()
    }
}
