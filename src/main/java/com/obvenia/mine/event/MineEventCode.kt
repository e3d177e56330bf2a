/*
 * Holds the integer codes, 100 and 101, that mark mine-module refresh events.
 */
package com.obvenia.mine.event

object MineEventCode {
    /**
     * 我的信息需要更新
     */
    const val  EVENT_REFRESH_MINE = 100

    const val  EVENT_REFRESH_LOGIN = 101


}
