/*
 * Event payload: a position, default -1, plus hall and trade ids.
 */
package com.obvenia.mrequestcabin.entry

data class ScanControllEntry(
        var position: Int = -1,
        var hall_id: String,
        var trade_id: String
)
