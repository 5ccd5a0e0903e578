/*
 * Hosts a tabbed pager of project pages whose tabs depend on permissions, and relays refresh and
 * jump requests through EventBus. afterView builds the page list, attaches the adapter and tab
 * layout, then registers for events; onDestroyView unregisters.
 */
package com.eltetor.build.fragment

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.adapter.ProjectPagerAdapter
import com.eltetor.build.entities.event.JumpProjectListEvent
import com.eltetor.build.entities.event.ProjectRefreshEvent
import com.eltetor.build.utils.Constant
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectFragment : BaseFragment() {

    /**
     * Starts with empty lists; afterView replaces frags and mData before the adapter is set on the
     * pager.
     */
    private val mAdapter: ProjectPagerAdapter by lazy {
        val frg = mutableListOf<Fragment>()
        val data = mutableListOf<String>()
        ProjectPagerAdapter(childFragmentManager, frg, data)
    }

    override fun createTitle(): Int {
        return 0
    }

    override fun createView(): Int {
        return R.layout.fragment_project_layout
    }

    override fun afterView() {

        val fragments = mutableListOf<Fragment>()
        val data = mutableListOf<String>()

        // Each tab is added only if Constant.getJurisdiction grants its key, so there can be zero,
        // one or two pages, with the board first.
        if (Constant.getJurisdiction("plan.projectsummary")) {
            fragments.add(HomeFragment())
            data.add("项目看板")
        }
        if (Constant.getJurisdiction("plan.project")) {
            fragments.add(TabProjectFragment())
            data.add("项目列表")
        }
        mAdapter.frags=fragments
        mAdapter.mData=data

        findViewById<ViewPager>(R.id.ll_pager).adapter = mAdapter
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.ll_pager))
        // Registering after the pager is set up matters, because EventBus delivers a sticky event
        // during register and onEvent changes the pager page.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            // Posts a refresh for other subscribers; this fragment has no handler for it.
            EventBus.getDefault().post(ProjectRefreshEvent())
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: JumpProjectListEvent) {
        // Removing the sticky event stops it from being delivered again on a later register.
        EventBus.getDefault().removeStickyEvent(event)
        // Index 1 is the list tab only when both tabs exist; with one tab the page is left as it
        // is.
        if (mAdapter.frags.size == 2) findViewById<ViewPager>(R.id.ll_pager).currentItem = 1
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
