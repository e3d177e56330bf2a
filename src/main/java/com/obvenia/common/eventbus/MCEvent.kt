/*
 * Event envelope that pairs an integer code, defaulting to -1, with a payload.
 */
package com.obvenia.common.eventbus

data class MCEvent<T>(var code: Int = -1, var data: T)
