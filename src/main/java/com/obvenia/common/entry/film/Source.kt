/*
 * Serializable holder of three source strings, an alias and a data type, where only source2 and
 * dataType can be reassigned.
 */
package com.obvenia.common.entry.film

import java.io.Serializable

class Source(
    val source1: String,
    var source2: String,
    val source3: String = "",
    val alias: String = "",
    var dataType: String = ""
) : Serializable {
    /**
    * 返回一个hashMap
    */
    fun toHashMap(): HashMap<String, Any> {
        // Each call builds a new map, so later changes to source2 or dataType leave earlier maps
        // unchanged.
        return hashMapOf(
            "source1" to source1,
            "source2" to source2,
            "source3" to source3,
            "alias" to alias,
            "dataType" to dataType
        )
    }
}
