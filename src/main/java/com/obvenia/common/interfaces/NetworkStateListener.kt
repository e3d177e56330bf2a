/*
 * Listener with one callback per connection kind: wifi, mobile, or none.
 */
package com.obvenia.common.interfaces

interface NetworkStateListener {
    fun wifi()
    fun mobile()
    fun none()
}
