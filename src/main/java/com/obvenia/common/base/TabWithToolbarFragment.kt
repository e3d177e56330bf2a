/*
 * Does the same tab-bar-and-ViewPager setup as the activity version, but inside a fragment, and
 * runs it from initViewGrated once the view exists. Each page fragment gets a "position" argument
 * holding its index. A subclass can react to page changes by overriding onPage. Other code can
 * switch pages with setSelector. Every view access goes through requireView, so these methods must
 * only be called while the fragment's view exists.
 */
package com.obvenia.common.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obvenia.common.R
import com.obvenia.common.entry.TabEntity
import com.obvenia.common.view.loading.MCLoadStateView

import kotlinx.android.synthetic.main.tab_viewpager.view.*

abstract class TabWithToolbarFragment : BaseFragment() {

    private var mTitles: Array<String?> = arrayOfNulls(0)
    private var mFragments = ArrayList<Fragment?>()
    private val mTabEntities = ArrayList<CustomTabEntity>()

    override fun getLayoutId(): Int {
        return R.layout.tab_viewpager
    }

    override fun getLoadingView(view: View): MCLoadStateView? {
        return null
    }

    override fun initView(view: ViewGroup): View {
        return view
    }

    // Changing the pager page here also moves the tab highlight, through the page-change listener
    // added in initViewGrated.
    fun setSelector(position: Int) {
        requireView().viewPager.currentItem = position
    }

    abstract fun getTabs(): Array<String?>

    abstract fun getFragment(): Fragment?

    override fun initViewGrated(view: View) {
        mTitles = getTabs()
        // An empty title array leaves the pager without an adapter and the tab bar without data.
        if (mTitles.isEmpty()) return
        for (i in mTitles.indices) {
            // Only this first result is null-checked and then dropped; a null second result is
            // still added to the list.
            getFragment() ?: return
            val f = getFragment()
            val bundle = Bundle()
            // The page at index i receives i; for example, the third title's page reads 2 under
            // the key "position".
            bundle.putInt("position", i)
            // This replaces any arguments the fragment from getFragment already carried.
            f?.arguments = bundle
            mFragments.add(f)
        }
        // The pages belong to this fragment's own child manager, so they leave and come back with
        // it; getting that manager throws when this fragment is not attached.
        requireView().viewPager.adapter = ViewPagerAdapter(childFragmentManager, mFragments)

        for (entity in mTitles) mTabEntities.add(TabEntity(entity!!))
        requireView().tab.setTabData(mTabEntities)
        // Starts with the first tab highlighted, matching the pager's initial page 0.
        requireView().tab.currentTab = 0

        requireView().tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                requireView().viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })

        requireView().viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                requireView().tab.currentTab = position
                // Runs after the tab highlight is updated, on every page change, whether it came
                // from a swipe, a tab tap or setSelector.
                onPage()
            }
        })
    }

    // Hook with an empty default; it gets no position, so an override must read the pager itself
    // to know which page is showing.
    open fun onPage() {

    }

    @Suppress("DEPRECATION")
    private inner class ViewPagerAdapter internal constructor(fm: FragmentManager, fragments: ArrayList<Fragment?>) : FragmentPagerAdapter(fm) {

        private var mFragments = ArrayList<Fragment?>()

        init {
            mFragments = fragments
        }

        override fun getItem(position: Int): Fragment {
            // Throws if the list holds a null fragment at this position.
            return mFragments[position]!!
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }
}
