/*
 * Pairs a numeric id with its plate name string.
 */
package com.obvenia.common.entry.film

data class RosterInfo
    (
    val id:Int,
    val plate_name:String
)
