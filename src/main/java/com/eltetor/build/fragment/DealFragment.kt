/*
 * Builds a tabbed pager whose pages depend on permission checks: a board page and a list page,
 * each added only when Constant.getJurisdiction approves its key. The refresh icon broadcasts
 * DealRefreshEvent over EventBus, and a sticky JumpWaitToEvent moves the pager to the list page.
 * Registration happens in afterView and ends in onDestroyView.
 */
package com.eltetor.build.fragment

import androidx.fragment.app.Fragment
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.adapter.DealPagerAdapter
import com.eltetor.build.entities.event.DealRefreshEvent
import com.eltetor.build.entities.event.JumpWaitToEvent
import com.eltetor.build.utils.Constant
import kotlinx.android.synthetic.main.deal_fragment_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DealFragment : BaseFragment() {

    /**
     * Created empty on first access; afterView replaces its fragment and title lists before
     * attaching it.
     */
    private val mAdapter by lazy {
        DealPagerAdapter(childFragmentManager, ArrayList<Fragment>(), ArrayList())
    }

    override fun afterView() {
        val frags = ArrayList<Fragment>()
        val titles = ArrayList<String>()
        // Order matters: the board page is index 0 when present, so the list page sits at index 1
        // only if both checks pass.
        if (Constant.getJurisdiction("audit.auditsummary")) {
            frags.add(DealKbFragment())
            titles.add("执行看板")
        }
        if (Constant.getJurisdiction("audit.audit")) {
            frags.add(DealListFragment())
            titles.add("项目执行")
        }
        mAdapter.frags = frags
        mAdapter.mData = titles
        // The adapter is attached before setupWithViewPager so the tabs are built from its pages.
        ll_pager.adapter = mAdapter
        tab_layout.setupWithViewPager(ll_pager)

        // Registering after the pager is set up lets a pending sticky JumpWaitToEvent be delivered
        // at once.
        EventBus.getDefault().register(this)

        iv_refresh.setOnClickListener {
            // Handled by subscribers such as DealKbFragment, which re-runs its query.
            EventBus.getDefault().post(DealRefreshEvent())
        }

    }

    // Switches to the second tab only when both tabs are present
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: JumpWaitToEvent) {
        // Removing the sticky copy stops it from switching tabs again the next time this fragment
        // registers.
        EventBus.getDefault().removeStickyEvent(event)
        if (mAdapter.frags.size == 2) {
            ll_pager.currentItem = 1
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun createTitle(): Int {
        return 0
    }

    override fun createView(): Int {
        return R.layout.deal_fragment_layout
    }

}
