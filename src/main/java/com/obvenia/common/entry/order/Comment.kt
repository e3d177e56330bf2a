/*
 * Holds a fixed name plus a star count and selection flag that can change after construction.
 */
package com.obvenia.common.entry.order

data class Comment(val name : String,
                   var star : Int,
                   var isSelect : Boolean)
