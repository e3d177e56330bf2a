/*
 * Builds a tabbed screen from the titles a subclass returns: each title gets one page fragment
 * from getFragment, the pages go into a ViewPager through a FragmentPagerAdapter, and each title
 * becomes a TabEntity in the tab bar. Page i and tab i come from the same title index, so the two
 * listeners set up in initView keep them in step in both directions. Tapping a tab moves the
 * pager, and swiping the pager moves the tab highlight.
 */
package com.obvenia.common.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obvenia.common.R
import com.obvenia.common.entry.TabEntity
import com.obvenia.common.view.loading.MCLoadStateView

import kotlinx.android.synthetic.main.tab_viewpager_with_toolbar.*

abstract class TabWithToolbarActivity : BaseActivity() {

    // Titles from getTabs, kept in order; index i names both tab i and page i.
    private var mTitles: Array<String?> = arrayOfNulls(0)
    // Page fragments in title order; the adapter keeps this same list instance, not a copy.
    private var mFragments = ArrayList<Fragment?>()
    private val mTabEntities = ArrayList<CustomTabEntity>()

    override fun getLayoutId(): Int {
        return R.layout.tab_viewpager_with_toolbar
    }

    override fun getLoadingView(): MCLoadStateView? = null

    // Every entry must be non-null, because each one is turned into a tab label with !!.
    abstract fun getTabs(): Array<String?>

    // Called twice per title: the first result is only null-checked, and the second is the one
    // stored as the page.
    abstract fun getFragment(): Fragment?

    override fun initView() {
        mTitles = getTabs()
        // With no titles, no adapter or tab data is set, so the screen stays empty.
        if (mTitles.isNullOrEmpty()) return
        for (entity in mTitles) {
            // One null result stops initView at this point: the pager gets no adapter and the tab
            // bar gets no data.
            getFragment() ?: return
            mFragments.add(getFragment())
        }
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, mFragments)

        // Tabs are added in the same order as the pages, so a tab position can be used directly as
        // a pager index.
        for (entity in mTitles) mTabEntities.add(TabEntity(entity!!))
        tab.setTabData(mTabEntities)

        tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the highlighted tab on the page reached by swiping.
                tab.currentTab = position
            }
        })
    }

    // The single-argument FragmentPagerAdapter constructor is deprecated in androidx; this only
    // silences that warning.
    @Suppress("DEPRECATION")
    private inner class ViewPagerAdapter(fm: FragmentManager, fragments: java.util.ArrayList<Fragment?>) : FragmentPagerAdapter(fm) {

        private var mFragments = java.util.ArrayList<Fragment?>()

        init {
            mFragments = fragments
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]!!
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }

}
