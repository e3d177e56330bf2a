/*
 * Serves a fixed list of fragments to a ViewPager by position; the page count is the list size,
 * and positions must stay within it.
 */
package com.obvenia.couponslib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class CouponsAdapter(
        fm: FragmentManager,
        private var mList: ArrayList<Fragment>
) : FragmentPagerAdapter(fm) {


    override fun getItem(position: Int): Fragment {
        return mList[position]
    }

    override fun getCount(): Int {
        return mList.size
    }

}
