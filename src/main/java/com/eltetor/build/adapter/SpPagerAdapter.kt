/*
 * Supplies a two-tab pager where each page is a new TabSpFragment given its position; position 0
 * is titled 未通过 and position 1 is titled 通过.
 */
package com.eltetor.build.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.eltetor.build.fragment.TabSpFragment

class SpPagerAdapter(var fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return TabSpFragment(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if(position==0){
            return "未通过"
        }
        return "通过"
    }


    override fun getCount(): Int = 2
}
