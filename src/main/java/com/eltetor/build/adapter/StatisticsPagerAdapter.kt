/*
 * Supplies a fixed two-tab pager: position 0 gets a SpStatisticsFragment and its title, and every
 * other position gets a WorkStatisticsFragment.
 */
package com.eltetor.build.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.eltetor.build.fragment.SpStatisticsFragment
import com.eltetor.build.fragment.WorkStatisticsFragment

class StatisticsPagerAdapter(var fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * A new fragment is built here only when the FragmentManager holds none for this position.
     */
    override fun getItem(position: Int): Fragment {
        return if (position == 0) SpStatisticsFragment()
        else WorkStatisticsFragment()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) "审核统计表"
        else "办理情况统计表"
    }

    override fun getCount() = 2
}
