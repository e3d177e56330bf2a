/*
 * Callbacks for countdown start, float creation success and creation failure.
 */
package com.obvenia.common.widget.timerdialog

interface TimeCountDownInterface {

    fun timeDownStart()

    fun timeDownOk()

    fun timeDownCancel()
}
