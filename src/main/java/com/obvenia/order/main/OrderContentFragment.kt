/*
 * Holds the order tabs, with one list page per tab label and a refresh broadcast on each page
 * change.
 */
package com.obvenia.order.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.obvenia.common.base.TabWithToolbarFragment
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent

class OrderContentFragment : TabWithToolbarFragment() {

    override fun getTabs() = arrayOf<String?>("全部", "可使用")

    /**
     * Each call builds a new OrderListFragment, so every tab owns its own list instance.
     */
    override fun getFragment(): Fragment = OrderListFragment()

    /**
     * After the base handling, a SELECTORDER_REFESH event with no payload goes to every
     * subscriber.
     */
    override fun onPage() {
        super.onPage()
        EventBusHelper.sendEvent(MCEvent<Any?>(EventCode.SELECTORDER_REFESH, null))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
