/*
 * Mutable holder of a nullable RequestEntry, a state that defaults to 1, and a message that
 * defaults to empty.
 */
package com.obvenia.common.pay.entry

class OpenDoorModel(
    var requestEntry: RequestEntry?,
    var state: Int = 1,
    var msg: String = ""
)
