/*
 * Supplies a tab title and selected and unselected icon values through CustomTabEntity; both icons
 * default to 0.
 */
package com.obvenia.common.entry

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(var title: String) : CustomTabEntity {
    var selectedIcon = 0
    var unSelectedIcon = 0
    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }

}
