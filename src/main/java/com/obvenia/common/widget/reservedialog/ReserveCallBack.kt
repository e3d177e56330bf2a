/*
 * Receives the confirm-button click from ReserveDialogFragment, just before it dismisses.
 */
package com.obvenia.common.widget.reservedialog

interface ReserveCallBack {
    fun confirm()
}
