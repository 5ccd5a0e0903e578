/*
 * Serves a fixed list of fragments to a ViewPager, titling each page from the string at the same
 * index in mData. Page count comes only from frags, so mData must be at least as long.
 */
package com.eltetor.build.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class InspectPagerAdapter(var fm: FragmentManager, var frags: MutableList<Fragment>, var mData: MutableList<String>) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = frags[position]

    override fun getCount(): Int = frags.size

    override fun getPageTitle(position: Int): CharSequence = mData[position]
}
