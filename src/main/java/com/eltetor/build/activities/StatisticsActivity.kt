/*
 * Shows a statistics screen with a back-enabled title bar over a ViewPager whose pages come from
 * StatisticsPagerAdapter and are mirrored by a TabLayout; the two getters name the layouts that
 * afterView looks its views up in.
 */
package com.eltetor.build.activities

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.StatisticsPagerAdapter
import com.google.android.material.tabs.TabLayout

class StatisticsActivity: BaseActivity() {
    /**
     * Lazy, so the adapter and its fragment manager are only touched on first use in afterView.
     */
    private val mAdapter by lazy { StatisticsPagerAdapter(supportFragmentManager) }

    override fun getMainContentResId(): Int {
        return R.layout.activity_statistics_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }
    override fun afterView() {
        initTitle()
        findViewById<ViewPager>(R.id.ll_pager).adapter = mAdapter
        // setupWithViewPager reads tab titles from the pager's adapter, so the adapter must be set
        // first or the tabs come up empty.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.ll_pager))
    }
    private fun initTitle() {
        // Back just finishes the activity.
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        val title = findViewById<TextView>(R.id.tv_title_content)
        title.text = "统计结果"
    }

}
