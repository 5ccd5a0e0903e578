/*
 * Serves fragments and page titles from two parallel lists, where title i belongs to fragment i,
 * so mData needs at least as many entries as frags.
 */
package com.eltetor.build.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ProjectPagerAdapter(
    var fm: FragmentManager,
    var frags: MutableList<Fragment>,
    var mData: MutableList<String>
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = frags[position]

    override fun getCount(): Int = frags.size

    override fun getPageTitle(position: Int): CharSequence = mData[position]
}
