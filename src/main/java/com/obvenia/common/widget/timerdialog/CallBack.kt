/*
 * Two-button dialog callback; SweepOrderDialogFragment invokes only confirm, from its confirm
 * button.
 */
package com.obvenia.common.widget.timerdialog

interface CallBack {
    fun cancel()
    fun confirm()



}
