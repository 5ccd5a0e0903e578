/*
 * Shows a yearly inspection dashboard: four summary tiles (projects involved, inspection records,
 * problems found, unresolved problems) and a two-column grid of the response's month entries.
 * Every refresh calls ApiViewModel.queryInspectorKb, and the observer set up in afterView renders
 * the reply through dealKb. Queries come from onResume, from the filter drawer through doSearch,
 * and from two EventBus events. The time field is shared: dealKb writes it into the tile labels,
 * and the tile click handlers read it again when tapped. EventBus registration in afterView is
 * paired with unregistering in onDestroyView.
 */
package com.eltetor.build.fragment

import android.content.Intent
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.BaseActivity
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.activities.HomeActivity
import com.eltetor.build.activities.InspectFilterListActivity
import com.eltetor.build.activities.ProjectFilterListActivity
import com.eltetor.build.activities.QuestionFilterListActivity
import com.eltetor.build.adapter.InspectKbAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.event.InspectKbRefreshEvent
import com.eltetor.build.entities.event.InspectRefreshEvent
import com.eltetor.build.entities.netbean.NetActor
import com.eltetor.build.entities.netbean.NetInspetor
import com.eltetor.build.entities.netbean.NetPlan
import com.eltetor.build.entities.resp.InspectorsKbResp
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.RefreshGridInset
import com.eltetor.build.views.ScreenManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class InspectKbFragment : BaseFragment(), ScreenManager.ScreenListener {

    /**
     * Starts empty; dealKb swaps in resp.month as mData on each successful response and redraws
     * the whole grid.
     */
    val mAdapter by lazy { InspectKbAdapter(mContext, ArrayList()) }

    /**
     * Scoped to this fragment through ViewModelProvider(this), so every query and the observer
     * share one instance.
     */
    private val mViewModel by lazy { ViewModelProvider(this).get(ApiViewModel::class.java) }

    /**
     * Year string shown in every "年度" label and passed to the list screens. Filtering sets it to
     * the chosen year; onResume and InspectRefreshEvent reset it to the current year.
     */
    private var time = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))

    override fun createTitle(): Int {
        return 0
    }

    override fun createView(): Int {
        return R.layout.fragment_child_inspect_kb_layout
    }

    override fun afterView() {
        // Paired with unregister in onDestroyView, so both onEvent handlers only fire while this
        // fragment's view exists.
        EventBus.getDefault().register(this)
        //初始化筛选
        ScreenManager(
            requireView().findViewById<ScrollView>(R.id.local_drawer_layout),
            this@InspectKbFragment,
            activity as HomeActivity,
            this
        )
        initRv()
        initViewModel()
        requireView().findViewById<ImageView>(R.id.iv_show_dl).setOnClickListener {
            requireView().findViewById<DrawerLayout>(R.id.dl_layout).openDrawer(Gravity.END, true)
        }
    }

    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rv_tj_ins_ques).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_tj_ins_ques).layoutManager =
            GridLayoutManager(mContext, 2)
        // Spacing is given as 8dp and converted to pixels for the current screen density.
        requireView().findViewById<RecyclerView>(R.id.rv_tj_ins_ques)
            .addItemDecoration(RefreshGridInset(2, ScreenUtils.dip2px(mContext, 8f), false, true))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume with no filters, so a filtered view returns to the default totals
        // and the current year when the screen comes back.
        time = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
        // Unlike doSearch and InspectRefreshEvent, no loading dialog is shown here, though the
        // observer still calls hideBaseLoading.
        mViewModel.queryInspectorKb(null, "all", null, null, null, null, null)
    }

    private fun initViewModel() {
        // Bound to viewLifecycleOwner, so responses stop being rendered once the view is
        // destroyed. Loading is hidden for both success and failure, and a failed response leaves
        // the previous numbers on screen.
        mViewModel.inspectorKbResp.observe(viewLifecycleOwner) { resp ->
            (mContext as BaseActivity).hideBaseLoading()
            if (resp.isSuccess) {
                dealKb(resp)
            }
        }
    }

    /**
     * Each tile shows a count that falls back to 0 on null, plus a year label, and gets a click
     * listener that opens a list screen only when that count is above 0. Listeners are replaced on
     * every response and capture that resp, but they read time when tapped, not when set.
     */
    private fun dealKb(resp: InspectorsKbResp) {
        requireView().findViewById<TextView>(R.id.tv_sj_pro).text =
            (resp.count?.project?.nonpatched ?: 0).toString()
        requireView().findViewById<TextView>(R.id.tv_time_one).text = "年度：${time}"
        requireView().findViewById<LinearLayout>(R.id.ll_sj_project).setOnClickListener {
            if ((resp.count?.project?.nonpatched ?: 0) > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    "项目督查\n${time}\n涉及项目\n${resp.count?.project?.nonpatched}"
                )
                // The project list goes through the static Constant.filterProject rather than an
                // intent extra, and it is set before startActivity so the list screen finds it. A
                // null list becomes empty.
                Constant.filterProject = resp.project ?: ArrayList()
                mContext.startActivity(intent)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_dc_record).text =
            (resp.count?.count ?: 0).toString()
        requireView().findViewById<TextView>(R.id.tv_time_two).text = "年度：${time}"
        requireView().findViewById<LinearLayout>(R.id.ll_dc_record).setOnClickListener {
            // For example, a count of 0 or null makes a tap do nothing.
            if ((resp.count?.count ?: 0) > 0) {
                val intent = Intent(mContext, InspectFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    "项目督查\n${time}\n督查记录\n${resp.count?.count}"
                )
                intent.putExtra(Constant.FILTER_TIME,time)
                mContext.startActivity(intent)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_find_program).text =
            (resp.count?.problem?.count ?: 0).toString()
        requireView().findViewById<TextView>(R.id.tv_time_three).text = "年度：${time}"
        requireView().findViewById<LinearLayout>(R.id.ll_find_ques).setOnClickListener {
            if ((resp.count?.problem?.count ?: 0) > 0) {
                val intent = Intent(mContext, QuestionFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    "项目督查\n${time}\n发现问题\n${resp.count?.problem?.count}"
                )
                // The found-problems and unresolved-problems tiles open the same activity; only
                // this flag differs (true here, false below).
                intent.putExtra(Constant.FILTER_FIXED, true)
                intent.putExtra(Constant.FILTER_TIME,time)
                mContext.startActivity(intent)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_un_deal_program).text =
            (resp.count?.problem?.tofix ?: 0).toString()
        requireView().findViewById<TextView>(R.id.tv_time_four).text = "年度：${time}"
        requireView().findViewById<LinearLayout>(R.id.ll_un_deal_ques).setOnClickListener {
            if ((resp.count?.problem?.tofix ?: 0) > 0) {
                val intent = Intent(mContext, QuestionFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    "项目督查\n${time}\n未解决问题\n${resp.count?.problem?.tofix}"
                )
                intent.putExtra(Constant.FILTER_FIXED, false)
                intent.putExtra(Constant.FILTER_TIME,time)
                mContext.startActivity(intent)
            }
        }
        // A null month list clears the grid.
        mAdapter.mData = resp.month ?: ArrayList()
        mAdapter.notifyDataSetChanged()
    }

    override fun doSearch(
        chooseTime: String?,
        chooseState: String?,
        chooseDeal: String?,
        choosePlan: NetPlan?,
        chooseActors: NetActor?,
        chooseInspectors: NetInspetor?
    ) {
        requireView().findViewById<DrawerLayout>(R.id.dl_layout)
            .closeDrawer(Gravity.END, true)
        // With no chosen year, the current year is both shown and sent to the query, whereas
        // onResume and the events send null for the year.
        time = chooseTime ?: SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
        // Any unmatched or null state becomes "all", matching the default queries. For example,
        // "续建" gives "continous".
        val wStatus: String? =
            when (chooseState) {
                "新建" -> "newcreate"
                "续建" -> "continous"
                "完成" -> "finished"
                else -> "all"
            }
        // Unmatched or null choices give null, so no progress filter is sent. "完成" maps to
        // "finished" here as it does for state.
        val wMonitor: String? =
            when (chooseDeal) {
                "待确认" -> "unknown"
                "未开始" -> "notstart"
                "进行中" -> "ongoing"
                "延期进行" -> "delaying"
                "延期完成" -> "delayed"
                "完成" -> "finished"
                else -> null
            }
        val wActor = chooseActors?.id
        val wMan = chooseInspectors?.id
        val wPlan = choosePlan?.id
        (mContext as BaseActivity).showBaseLoading()
        // The parameter order differs from the local names: inspector id comes before actor id,
        // then plan id. The last argument is null in every call in this class.
        mViewModel.queryInspectorKb(time, wStatus, wMonitor, wMan, wActor, wPlan, null)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: InspectRefreshEvent) {
        (mContext as BaseActivity).showBaseLoading()
        // Shows loading and resets the year, like onResume. The InspectKbRefreshEvent handler
        // below does neither and keeps whatever year was last set.
        time = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
        mViewModel.queryInspectorKb(null, "all", null, null, null, null, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: InspectKbRefreshEvent) {
        mViewModel.queryInspectorKb(null, "all", null, null, null, null, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering after the view is gone stops later events from calling requireView on a
        // destroyed view.
        EventBus.getDefault().unregister(this)
    }
}
