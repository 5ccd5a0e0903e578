/*
 * Shows the home dashboard: four pie charts, a set of project cards grouped by status, and a pager
 * of plan-stage cards, all filled from the same filter. On startup, afterView wires the views and
 * initViewModel fires two queries with the "all" filter. The observers then feed the replies into
 * initProjectCard and intiStageCard. A search from the filter drawer (doSearch) or a
 * ProjectRefreshEvent repeats the same queries and chart refreshes with new or reset filters. The
 * field time is the one shared piece of state: the charts, the pager adapter and every card label
 * read it, so it must be set before results arrive.
 */
package com.eltetor.build.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.eltetor.build.BaseActivity
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.activities.HomeActivity
import com.eltetor.build.activities.ProjectFilterListActivity
import com.eltetor.build.adapter.StatePagerAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.event.JumpProjectListEvent
import com.eltetor.build.entities.event.ProjectRefreshEvent
import com.eltetor.build.entities.netbean.NetActor
import com.eltetor.build.entities.netbean.NetInspetor
import com.eltetor.build.entities.netbean.NetPlan
import com.eltetor.build.entities.netbean.NetProjectCard
import com.eltetor.build.entities.resp.CardStageResp
import com.eltetor.build.entities.resp.ProjectCardResp
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.Utils
import com.eltetor.build.views.PieTotalView
import com.eltetor.build.views.ScreenManager
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Besides its own callbacks, the fragment serves as the ScreenManager listener and as the pager
 * adapter's time source through getTime.
 */
class HomeFragment : BaseFragment(), ScreenManager.ScreenListener,
    StatePagerAdapter.OnTimeListener {

    /**
     * Scoped to this fragment, so the queries and the observed responses live as long as the
     * fragment, not its view.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this)[ApiViewModel::class.java]
    }

    /**
     * Holds the year used as the search filter, in four-digit form. It starts as the current year,
     * is replaced by the chosen time in doSearch, and goes back to the current year on a
     * ProjectRefreshEvent.
     */
    private var time = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))

    /**
     * Starts with an empty list and only gets data in intiStageCard. It is passed this so it can
     * pull the year through getTime.
     */
    val mAdapter by lazy {
        StatePagerAdapter(mContext, arrayListOf(), this)
    }

    /**
     * Returns 0, which this fragment uses as its title resource in place of a real title.
     */
    override fun createTitle(): Int {
        return 0
    }

    override fun createView(): Int {
        return R.layout.fragment_home
    }

    /**
     * Must run after the view exists, since every step looks views up through requireView().
     */
    override fun afterView() {
        // Registration is paired with the unregister in onDestroyView, so each view lifetime
        // registers once. EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this)
        // Takes the drawer's ScrollView, this fragment as both listener and fragment argument, and
        // the host cast to HomeActivity. The cast throws if the fragment is hosted by any other
        // activity.
        ScreenManager(
            requireView().findViewById<ScrollView>(R.id.local_drawer_layout),
            this,
            activity as HomeActivity,
            this
        )
        // Each chart gets its own index, 0 to 3, that is passed to doRefresh here and to every
        // later notifyData call. The charts tell their data apart only by that index.
        requireView().findViewById<PieTotalView>(R.id.pie_total_amount)
            .doRefresh(0)
        // The lambda reads the field each time it is called rather than copying it now, so the
        // chart sees later changes that doSearch or onEvent make to time.
        requireView().findViewById<PieTotalView>(R.id.pie_total_amount)
            .setTimeListener { time }
        requireView().findViewById<PieTotalView>(R.id.pie_total_amount_percent)
            .doRefresh(1)
        requireView().findViewById<PieTotalView>(R.id.pie_total_amount_percent)
            .setTimeListener { time }
        requireView().findViewById<PieTotalView>(R.id.pie_year_amount)
            .doRefresh(2)
        requireView().findViewById<PieTotalView>(R.id.pie_year_amount)
            .setTimeListener { time }
        requireView().findViewById<PieTotalView>(R.id.pie_year_amount_percent)
            .doRefresh(3)
        requireView().findViewById<PieTotalView>(R.id.pie_year_amount_percent)
            .setTimeListener { time }
        // Fires the first queries and attaches the observers. The charts and adapter are set up
        // before this so results have somewhere to go.
        initViewModel()
        // Assigning the adapter after initViewModel is harmless, because results are handled
        // through observers that run later on the main thread.
        requireView().findViewById<ViewPager>(R.id.vp_state_count).adapter = mAdapter
        // The drawer opens from the END edge, the same edge doSearch closes.
        requireView().findViewById<ImageView>(R.id.iv_show_dl).setOnClickListener {
            requireView().findViewById<DrawerLayout>(R.id.dl_layout)
                .openDrawer(GravityCompat.END, true)
        }
    }

    /**
     * Runs on the main thread, which the view lookups and loading dialog below need. It resets
     * every filter, leaving state "all" and the rest null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProjectRefreshEvent) {
        // Passing null as the time lets the chart choose its own default year. The same index as
        // in afterView keeps each chart's data matched to it.
        requireView().findViewById<PieTotalView>(R.id.pie_total_amount)
            .notifyData(null, "all", null, null, null, null, 0)
        requireView().findViewById<PieTotalView>(R.id.pie_total_amount_percent)
            .notifyData(null, "all", null, null, null, null, 1)
        requireView().findViewById<PieTotalView>(R.id.pie_year_amount)
            .notifyData(null, "all", null, null, null, null, 2)
        requireView().findViewById<PieTotalView>(R.id.pie_year_amount_percent)
            .notifyData(null, "all", null, null, null, null, 3)
        // Both queries use the same reset filter, so the cards and pager stay consistent with the
        // charts.
        mViewModel.queryCardProject(null, "all", null, null, null, null)
        mViewModel.queryCardByState(null, "all", null, null, null, null)
        // Brings the shared year back to the current one so card labels and the pager adapter
        // match the reset query.
        time = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
        (mContext as BaseActivity).showBaseLoading()
    }

    /**
     * Shows the loading dialog, sends both queries, then subscribes. Observers are tied to
     * viewLifecycleOwner so they stop with the view and are not stacked when a new view is
     * created.
     */
    private fun initViewModel() {
        (mContext as BaseActivity).showBaseLoading()
        mViewModel.queryCardProject(null, "all", null, null, null, null)
        mViewModel.queryCardByState(null, "all", null, null, null, null)
        // Each of the two responses hides the loading dialog, so the first reply to arrive
        // dismisses it even if the other is still pending. Failed replies only hide it and leave
        // the previous content in place.
        mViewModel.projectCardResp.observe(viewLifecycleOwner) {
            (mContext as BaseActivity).hideBaseLoading()
            if (it.isSuccess) {
                initProjectCard(it)
            }
        }
        mViewModel.cardStageResp.observe(viewLifecycleOwner) {
            (mContext as BaseActivity).hideBaseLoading()
            if (it.isSuccess) {
                intiStageCard(it)
            }
        }
    }

    /**
     * Fills six status groups the same way: a missing group is replaced by an empty
     * NetProjectCard, then its title, three amounts and year label are written. Last, its click
     * handler is set.
     */
    private fun initProjectCard(data: ProjectCardResp) {
        // Replacing null with an empty card writes into the response object itself. Every label
        // then shows 0 and the click guard below finds nothing to open.
        if (data.all == null) {
            data.all = NetProjectCard()
        }
        data.all?.apply {
            // The count falls back to 0 at each step of the count.project.nonpatched chain.
            // Amounts fall back to 0 before thousands formatting, so a missing field never shows
            // as "null".
            requireView().findViewById<TextView>(R.id.tv_all_title).text =
                "全部" + (this.count?.project?.nonpatched ?: 0) + "个项目"
            requireView().findViewById<TextView>(R.id.tv_all_amount).text =
                "计划投资：" + Utils.getThousandthNum(this.totalamount ?: 0) + "万"
            requireView().findViewById<TextView>(R.id.tv_all_year_amount).text =
                "年度计划投资：" + Utils.getThousandthNum(this.yearsamount ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_all_year_use_amount).text =
                "年度完成投资：" + Utils.getThousandthNum(this.yearsconsume ?: 0) + "万元"
            // Uses time as it is at the moment the reply arrives, which is the filter year of the
            // latest query.
            requireView().findViewById<TextView>(R.id.tv_time_all).text = "年度：" + time
        }
        // The all-projects card always posts JumpProjectListEvent, whatever its count, leaving
        // navigation to whatever subscribes to that event.
        requireView().findViewById<LinearLayout>(R.id.ll_all_project).setOnClickListener {
            EventBus.getDefault().post(JumpProjectListEvent())
        }
        if (data.newcreate == null) {
            data.newcreate = NetProjectCard()
        }
        data.newcreate?.apply {
            requireView().findViewById<TextView>(R.id.tv_newcreate_title).text =
                "新建" + (this.count?.project?.nonpatched ?: 0) + "个项目"
            requireView().findViewById<TextView>(R.id.tv_newcreate_amount).text =
                "计划投资：" + Utils.getThousandthNum(this.totalamount ?: 0) + "万"
            requireView().findViewById<TextView>(R.id.tv_newcreate_year_amount).text =
                "年度计划投资：" + Utils.getThousandthNum(this.yearsamount ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_newcreate_year_use_amount).text =
                "年度完成投资：" + Utils.getThousandthNum(this.yearsconsume ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_time_new).text = "年度：" + time
        }
        // Each new reply replaces this listener, and the new one captures the latest data object.
        requireView().findViewById<LinearLayout>(R.id.ll_new_create_project).setOnClickListener {
            // A count of 0 or missing does nothing on click. For example, nonpatched 3 opens the
            // list with the filter title time + "年\n新建3个项目".
            if ((data.newcreate?.count?.project?.nonpatched ?: 0) > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    time + "年\n新建" + data.newcreate?.count?.project?.nonpatched + "个项目"
                )
                // The project list is handed over through the shared Constant.filterProject rather
                // than the intent. It is set before startActivity so the opened screen can read
                // it, and an empty list stands in for a null one.
                Constant.filterProject = data.newcreate?.project ?: arrayListOf()
                mContext.startActivity(intent)
            }
        }
        if (data.continous == null) {
            data.continous = NetProjectCard()
        }
        data.continous?.apply {
            requireView().findViewById<TextView>(R.id.tv_continous_title).text =
                "续建" + (this.count?.project?.nonpatched ?: 0) + "个项目"
            requireView().findViewById<TextView>(R.id.tv_continous_amount).text =
                "计划投资：" + Utils.getThousandthNum(this.totalamount ?: 0) + "万"
            requireView().findViewById<TextView>(R.id.tv_continous_year_amount).text =
                "年度计划投资：" + Utils.getThousandthNum(this.yearsamount ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_continous_year_use_amount).text =
                "年度完成投资：" + Utils.getThousandthNum(this.yearsconsume ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_time_continue).text = "年度：" + time
        }
        requireView().findViewById<LinearLayout>(R.id.ll_continues_project).setOnClickListener {
            // Same guard and hand-off as the new-project card, using the continous group and its
            // label.
            if ((data.continous?.count?.project?.nonpatched ?: 0) > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    time + "年\n续建" + data.continous?.count?.project?.nonpatched + "个项目"
                )
                Constant.filterProject = data.continous?.project ?: arrayListOf()
                mContext.startActivity(intent)
            }
        }
        if (data.ongoing == null) {
            data.ongoing = NetProjectCard()
        }
        data.ongoing?.apply {
            requireView().findViewById<TextView>(R.id.tv_ongoing_title).text =
                "进行中" + (this.count?.project?.nonpatched ?: 0) + "个项目"
            requireView().findViewById<TextView>(R.id.tv_ongoing_amount).text =
                "计划投资：" + Utils.getThousandthNum(this.totalamount ?: 0) + "万"
            requireView().findViewById<TextView>(R.id.tv_ongoing_year_amount).text =
                "年度计划投资：" + Utils.getThousandthNum(this.yearsamount ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_ongoing_year_use_amount).text =
                "年度完成投资：" + Utils.getThousandthNum(this.yearsconsume ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_time_ongoing).text = "年度：" + time
        }
        requireView().findViewById<LinearLayout>(R.id.ll_ongoing_project).setOnClickListener {
            // Same guard and hand-off, using the ongoing group.
            if ((data.ongoing?.count?.project?.nonpatched ?: 0) > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    time + "年\n进行中" + data.ongoing?.count?.project?.nonpatched + "个项目"
                )
                Constant.filterProject = data.ongoing?.project ?: arrayListOf()
                mContext.startActivity(intent)
            }
        }
        if (data.delaying == null) {
            data.delaying = NetProjectCard()
        }
        data.delaying?.apply {
            requireView().findViewById<TextView>(R.id.tv_delaying_title).text =
                "延期进行" + (this.count?.project?.nonpatched ?: 0) + "个项目"
            requireView().findViewById<TextView>(R.id.tv_delaying_amount).text =
                "计划投资：" + Utils.getThousandthNum(this.totalamount ?: 0) + "万"
            requireView().findViewById<TextView>(R.id.tv_delaying_year_amount).text =
                "年度计划投资：" + Utils.getThousandthNum(this.yearsamount ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_delaying_year_use_amount).text =
                "年度完成投资：" + Utils.getThousandthNum(this.yearsconsume ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_time_delaying).text = "年度：" + time
        }
        requireView().findViewById<LinearLayout>(R.id.ll_delaying_project).setOnClickListener {
            // Same guard and hand-off, using the delaying group.
            if ((data.delaying?.count?.project?.nonpatched ?: 0) > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    time + "年\n延期进行" + data.delaying?.count?.project?.nonpatched + "个项目"
                )
                Constant.filterProject = data.delaying?.project ?: arrayListOf()
                mContext.startActivity(intent)
            }
        }
        if (data.delayed == null) {
            data.delayed = NetProjectCard()
        }
        data.delayed?.apply {
            requireView().findViewById<TextView>(R.id.tv_delayed_title).text =
                "延期完成" + (this.count?.project?.nonpatched ?: 0) + "个项目"
            requireView().findViewById<TextView>(R.id.tv_delayed_amount).text =
                "计划投资：" + Utils.getThousandthNum(this.totalamount ?: 0) + "万"
            requireView().findViewById<TextView>(R.id.tv_delayed_year_amount).text =
                "年度计划投资：" + Utils.getThousandthNum(this.yearsamount ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_delayed_year_use_amount).text =
                "年度完成投资：" + Utils.getThousandthNum(this.yearsconsume ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_time_delayed).text = "年度：" + time
        }
        requireView().findViewById<LinearLayout>(R.id.ll_delayed_project).setOnClickListener {
            // Same guard and hand-off, using the delayed group.
            if ((data.delayed?.count?.project?.nonpatched ?: 0) > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    time + "年\n延期完成" + data.delayed?.count?.project?.nonpatched + "个项目"
                )
                Constant.filterProject = data.delayed?.project ?: arrayListOf()
                mContext.startActivity(intent)
            }
        }
        if (data.finished == null) {
            data.finished = NetProjectCard()
        }
        data.finished?.apply {
            requireView().findViewById<TextView>(R.id.tv_finish_title).text =
                "完成" + (this.count?.project?.nonpatched ?: 0) + "个项目"
            requireView().findViewById<TextView>(R.id.tv_finish_amount).text =
                "计划投资：" + Utils.getThousandthNum(this.totalamount ?: 0) + "万"
            requireView().findViewById<TextView>(R.id.tv_finish_year_amount).text =
                "年度计划投资：" + Utils.getThousandthNum(this.yearsamount ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_finish_year_use_amount).text =
                "年度完成投资：" + Utils.getThousandthNum(this.yearsconsume ?: 0) + "万元"
            requireView().findViewById<TextView>(R.id.tv_time_finish).text = "年度：" + time
        }

        // Same guard and hand-off as the other status cards, using the finished group.
        requireView().findViewById<LinearLayout>(R.id.ll_finish_project).setOnClickListener {
            if ((data.finished?.count?.project?.nonpatched ?: 0) > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(
                    Constant.FILTER_VALUE,
                    time + "年\n完成" + data.finished?.count?.project?.nonpatched + "个项目"
                )
                Constant.filterProject = data.finished?.project ?: arrayListOf()
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * Replaces the adapter's whole list with the plan entries, treating a null list as empty, then
     * redraws the pager.
     */
    private fun intiStageCard(data: CardStageResp) {
        mAdapter.data = data.plan ?: arrayListOf()
        // INVISIBLE rather than GONE keeps the pager's space in the layout, so the cards below do
        // not jump when a filter returns no plans.
        if (mAdapter.data.isEmpty()) {
            requireView().findViewById<ViewPager>(R.id.vp_state_count).visibility =
                View.INVISIBLE
        } else {
            requireView().findViewById<ViewPager>(R.id.vp_state_count).visibility = View.VISIBLE
        }
        // Called after the visibility change so the pager rebuilds its pages from the new list.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Receives the filter picked in the drawer. It closes the drawer, turns the choices into query
     * values, then refreshes the four charts and both queries with the same values.
     */
    override fun doSearch(
        chooseTime: String?,
        chooseState: String?,
        chooseDeal: String?,
        choosePlan: NetPlan?,
        chooseActors: NetActor?,
        chooseInspectors: NetInspetor?
    ) {
        requireView().findViewById<DrawerLayout>(R.id.dl_layout)
            .closeDrawer(GravityCompat.END, true)
        // No chosen time means the current year, so time is never null for labels or getTime.
        time = chooseTime ?: SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
        // Map the labels chosen in the filter drawer to the query keys of the API
        val nStatus = when (chooseState) {
            "新建" -> "newcreate"
            "续建" -> "continous"
            "完成" -> "finished"
            else -> "all"
        }
        // An unmatched or null work state maps to null, leaving that filter out. An unmatched
        // build state maps to "all" instead, so that parameter always has a value. For example,
        // "续建" with no work state gives nStatus "continous" and status null.
        val status = when (chooseDeal) {
            "待确认" -> "unknown"
            "未开始" -> "notstart"
            "进行中" -> "ongoing"
            "延期进行" -> "delaying"
            "延期完成" -> "delayed"
            "完成" -> "finished"
            else -> null
        }
        // Only the ids are sent; a null choice gives a null id, which leaves that filter out.
        val actor = chooseActors?.id
        val inspector = chooseInspectors?.id
        val plan = choosePlan?.id
        (mContext as BaseActivity).showBaseLoading()
        // Charts take the same argument order as the view model queries, with their index added
        // last.
        requireView().findViewById<PieTotalView>(R.id.pie_total_amount)
            .notifyData(time, nStatus, status, inspector, actor, plan, 0)
        requireView().findViewById<PieTotalView>(R.id.pie_total_amount_percent)
            .notifyData(time, nStatus, status, inspector, actor, plan, 1)
        requireView().findViewById<PieTotalView>(R.id.pie_year_amount)
            .notifyData(time, nStatus, status, inspector, actor, plan, 2)
        requireView().findViewById<PieTotalView>(R.id.pie_year_amount_percent)
            .notifyData(time, nStatus, status, inspector, actor, plan, 3)
        // Their replies come back through the observers set up in initViewModel, which hide the
        // loading dialog shown above.
        mViewModel.queryCardProject(time, nStatus, status, inspector, actor, plan)
        mViewModel.queryCardByState(time, nStatus, status, inspector, actor, plan)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here, not in onDestroy, matches the register in afterView. Events are then
        // not handled while there is no view for requireView() to return.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns the current filter year to the pager adapter, so its pages always use the latest
     * value of time.
     */
    override fun getTime(): String {
        return time
    }
}
