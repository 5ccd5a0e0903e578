/*
 * Builds a tabbed supervision screen whose pages depend on permission checks, and wires a record
 * button and a refresh button. afterView adds up to three pages in a fixed order, each only when
 * its permission is granted, then binds them and their titles to the ViewPager and TabLayout. The
 * refresh button posts an InspectRefreshEvent for other subscribers, and a sticky JumpSpEvent
 * selects the second page. EventBus registration lasts from afterView until onDestroyView.
 */
package com.eltetor.build.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.activities.BuildInspectActivity
import com.eltetor.build.adapter.InspectPagerAdapter
import com.eltetor.build.adapter.SpPagerAdapter
import com.eltetor.build.entities.event.InspectRefreshEvent
import com.eltetor.build.entities.event.JumpSpEvent
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.Utils
import kotlinx.android.synthetic.main.fragment_fun.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FucFragment : BaseFragment() {

    /**
     * Pages and titles are set in afterView and must stay the same length and order, since title i
     * labels page i.
     */
    private val mAdapter by lazy { InspectPagerAdapter(childFragmentManager, arrayListOf(), arrayListOf()) }
    private val spAdapter by lazy { SpPagerAdapter(childFragmentManager) }

    override fun createView(): Int {
        return R.layout.fragment_fun
    }

    override fun createTitle(): Int {
        return 0
    }

    override fun afterView() {
        tv_title_content.text = "项目督查"
        // The button label comes from configuration rather than a fixed string.
        go_record.text = Utils.getConfigValueByKey(mContext, "general.supervisebtn")
        val frags = arrayListOf<Fragment>()
        val titles = arrayListOf<String>()
        // Each check adds its page and title together, so the pager holds zero to three pages.
        if (Constant.getJurisdiction("supervise.supervisesummary")) {
            frags.add(InspectKbFragment())
            titles.add("督查看板")
        }
        if (Constant.getJurisdiction("supervise.supervise")) {
            frags.add(InspectListFragment())
            titles.add("项目督查")
        }
        if (Constant.getJurisdiction("supervise.problem")) {
            frags.add(InspectQuestionFragment())
            titles.add("发现问题")
        }
        mAdapter.frags = frags
        mAdapter.mData = titles
        ll_pager.adapter = mAdapter
        // A limit of 3 keeps every possible page alive while swiping, so none is rebuilt.
        ll_pager.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(ll_pager)
        // Registered once the pages exist, so a sticky JumpSpEvent delivered here finds them.
        EventBus.getDefault().register(this)
        // Without the modify permission the button keeps the layout's own visibility.
        if(Constant.getJurisdiction("supervise.supervise.supervisemodify")) {
            go_record.visibility = View.VISIBLE
        }
        go_record.setOnClickListener {
            startActivity(Intent(mContext, BuildInspectActivity::class.java))
        }
        iv_refresh.setOnClickListener {
            EventBus.getDefault().post(InspectRefreshEvent())
        }
    }

    /**
     * Sticky, so a jump posted before this fragment registers is still delivered on registration;
     * it is removed once taken, so it is taken once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: JumpSpEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // Only with all three pages is index 1 the list page; with fewer, index 1 could be another
        // page or not exist, so the jump is skipped.
        if(mAdapter.frags.size == 3) {
            ll_pager.currentItem = 1
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
