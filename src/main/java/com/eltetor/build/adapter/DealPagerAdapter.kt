/*
 * Feeds a fixed list of fragments to a pager and takes each page title from mData at the same
 * index, so mData needs at least as many entries as frags.
 */
package com.eltetor.build.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class DealPagerAdapter(var fm: FragmentManager, var frags: List<Fragment>, var mData: List<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return frags[position]
    }

    override fun getCount(): Int {
        return frags.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mData[position]
    }


}
