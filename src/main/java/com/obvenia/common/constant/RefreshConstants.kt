/*
 * Swaps the three ClassicsFooter text fields between two sets of string resources by writing
 * static fields. The values are shared across the whole process, so whichever method ran last sets
 * the texts that follow.
 */
package com.obvenia.common.constant

import com.blankj.utilcode.util.Utils
import com.obvenia.common.R
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

object RefreshConstants {
    fun default() {
        // Standard texts: nothing more to load, pulling, and release to refresh.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = Utils.getApp().getString(R.string.load_over)
        ClassicsFooter.REFRESH_FOOTER_PULLING = Utils.getApp().getString(R.string.refresh_footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE = Utils.getApp().getString(R.string.refresh_footer_refresh)
    }

    fun switchTab() {
        // The alternative set of texts, held in the hot_footer_ strings.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = Utils.getApp().getString(R.string.hot_footer_nothing)
        ClassicsFooter.REFRESH_FOOTER_PULLING = Utils.getApp().getString(R.string.hot_footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE = Utils.getApp().getString(R.string.hot_footer_refresh)
    }
}
