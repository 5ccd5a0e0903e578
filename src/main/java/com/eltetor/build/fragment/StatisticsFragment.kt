/*
 * Shows a tabbed pager of statistics pages. The adapter supplies the pages through the child
 * fragment manager, and the tab layout builds its tabs from the pager.
 */
package com.eltetor.build.fragment

import androidx.viewpager.widget.ViewPager
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.adapter.StatisticsPagerAdapter
import com.google.android.material.tabs.TabLayout

class StatisticsFragment : BaseFragment() {
    /**
     * childFragmentManager keeps the page fragments nested under this fragment.
     */
    private val mAdapter: StatisticsPagerAdapter by lazy { StatisticsPagerAdapter(childFragmentManager) }

    override fun createTitle(): Int {
        return 0
    }


    override fun createView(): Int {
        return R.layout.fragment_statistics_layout
    }


    override fun afterView() {
        findViewById<ViewPager>(R.id.ll_pager).adapter = mAdapter
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.ll_pager))
    }
}
