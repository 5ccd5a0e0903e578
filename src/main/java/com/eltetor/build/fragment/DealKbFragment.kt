/*
 * Shows a yearly board of deal counts. It queries ApiViewModel for ongoing and delaying items,
 * then fills count labels and a stage list from the dealKbResp LiveData. A tap on a count opens a
 * filtered list screen only when that count is above zero. The waiting-total tap posts
 * JumpWaitToEvent so DealFragment can switch tabs. A DealRefreshEvent re-runs the query and shows
 * loading, which the observer hides when the next response arrives.
 */
package com.eltetor.build.fragment

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.eltetor.build.BaseActivity
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.activities.DealFilterListActivity
import com.eltetor.build.activities.ProjectFilterListActivity
import com.eltetor.build.adapter.DealKbAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.event.DealRefreshEvent
import com.eltetor.build.entities.event.JumpWaitToEvent
import com.eltetor.build.entities.netbean.NetDealKbCount
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_child_deal_kb_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DealKbFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so it is created once per fragment instance and survives across its
     * views.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this).get(ApiViewModel::class.java)
    }

    /**
     * Starts with no stages; the observer replaces stages and redraws the whole list.
     */
    private val mAdapter by lazy {
        DealKbAdapter(mContext, ArrayList())
    }

    override fun afterView() {
        // Registered as soon as the view exists so refresh events are received; unregistered in
        // onDestroyView.
        EventBus.getDefault().register(this)
        rv_kb_stage.layoutManager = LinearLayoutManager(mContext)
        rv_kb_stage.adapter = mAdapter
        initViewModel()
        // Label captions come from config values looked up by key.
        tv_sj_name.text = Utils.getConfigValueByKey(mContext, "report.refproject")
        tv_wait_name.text = Utils.getConfigValueByKey(mContext, "report.workitemcount")
        tv_gq_name.text = Utils.getConfigValueByKey(mContext, "report.workitemoverdue")
        tv_jq_name.text = Utils.getConfigValueByKey(mContext, "report.workitemongoing")
    }

    private fun initViewModel() {
        // The request is sent before the observer is attached; LiveData still hands its latest
        // value to the observer once it becomes active.
        mViewModel.queryDealKb(mutableListOf("ongoing", "delaying"), mutableListOf("ongoing", "delaying"), null)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        mViewModel.dealKbResp.observe(viewLifecycleOwner, Observer {
            (mContext as BaseActivity).hideBaseLoading()
            // Totals and click targets are updated only when count is present; a missing project
            // list becomes empty.
            it.count?.let { count ->
                dealTotal(count, it.project ?: ArrayList())
            }
            // A null stage keeps the previous stages on screen.
            it.stage?.let { stage ->
                mAdapter.stages = stage
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun dealTotal(count: NetDealKbCount, projects: List<NetProjectBean>) {
        // Missing counts show as 0. The waiting total is ongoing plus delaying: 3 ongoing and 2
        // delaying shows 5, 2 and 3.
        this.tv_sj_project.text = (count.project?.nonpatched ?: 0).toString()
        this.tv_wait_deal.text = ((count.ongoing ?: 0) + (count.delaying ?: 0)).toString()
        this.tv_gq_deal.text = (count.delaying ?: 0).toString()
        this.tv_jq_deal.text = (count.ongoing ?: 0).toString()
        // Each card shows the current year taken from the device clock.
        this.tv_time_1.text = "年度：${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}"
        this.tv_time_2.text = "年度：${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}"
        this.tv_time_3.text = "年度：${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}"
        this.tv_time_4.text = "年度：${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}"
        // Each response installs new listeners that capture its count and projects, so taps use
        // the newest data.
        this.ll_sj_project.setOnClickListener {
            if ((count.project?.nonpatched ?: 0) > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(Constant.FILTER_VALUE, "项目执行\n${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}\n涉及项目\n${count.project?.nonpatched
                        ?: "0"}")
                // The project list travels through a shared static field, not the intent, and is
                // set before startActivity.
                Constant.filterProject = projects
                mContext.startActivity(intent)
            }
        }
        this.ll_wait_deal.setOnClickListener {
            EventBus.getDefault().post(JumpWaitToEvent())
        }
        this.ll_gq_deal.setOnClickListener {
            // A zero or missing count makes the tap do nothing.
            if ((count.delaying ?: 0) > 0) {
                val intent = Intent(mContext, DealFilterListActivity::class.java)
                intent.putExtra(Constant.FILTER_VALUE, "项目执行\n${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}\n过期待执行\n${count.delaying
                        ?: 0}")
                // Passes the status key matching the count shown; the ongoing card below passes
                // ongoing.
                intent.putExtra(Constant.FILTER_WORK_ITEM, "delaying")
                mContext.startActivity(intent)
            }
        }
        this.ll_jq_deal.setOnClickListener {
            if ((count.ongoing ?: 0) > 0) {
                val intent = Intent(mContext, DealFilterListActivity::class.java)
                intent.putExtra(Constant.FILTER_VALUE, "项目执行\n${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}\n近期待执行\n${count.ongoing
                        ?: 0}")
                intent.putExtra(Constant.FILTER_WORK_ITEM, "ongoing")
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * Main thread, because the handler touches the loading view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DealRefreshEvent) {
        // Same query as initViewModel; the result reaches the existing observer.
        mViewModel.queryDealKb(mutableListOf("ongoing", "delaying"), mutableListOf("ongoing", "delaying"), null)
        (mContext as BaseActivity).showBaseLoading()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun createTitle(): Int {
        return 0
    }

    override fun createView(): Int {
        return R.layout.fragment_child_deal_kb_layout
    }

}
