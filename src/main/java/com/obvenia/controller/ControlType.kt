/*
 * Lists the control kinds an entry can have, with NONE hiding the adapter's mode icon.
 */
package com.obvenia.controller

enum class ControlType {
    SWITCH, AIR_HOT, AIR_COOL, AIR_WIND, NONE
}
