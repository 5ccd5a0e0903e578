/*
 * Shows one construction project's detail screen from a project passed in as a JSON extra, filling
 * labels from the config lookups and from the shared lists on Constant. afterView runs the title,
 * listener, data and label setup in a fixed order. buildData picks the sections by whether the
 * project is packaged and by the permission keys. Two ApiViewModel queries feed two adapters
 * through LiveData observers. The milestone adapter calls back into onItemClick to draw a pie of
 * work-item counts, and the year picker calls back into onOptionsSelect to run the inspection
 * query again for the chosen year.
 */
package com.eltetor.build.activities

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.InspectKbAdapter
import com.eltetor.build.adapter.MilepostAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetDealKbStage
import com.eltetor.build.entities.netbean.NetPreMonthBean
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.utils.Utils
import com.eltetor.build.views.RefreshGridInset
import kotlinx.android.synthetic.main.activity_project_detail_layout.*
import kotlinx.android.synthetic.main.item_step_layout.view.*
import kotlinx.android.synthetic.main.public_title_layout.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * The class is its own MilepostAdapter click listener and its own picker listener, so stage taps
 * reach onItemClick and year choices reach onOptionsSelect.
 */
class ProjectDetailActivity : BaseActivity(), MilepostAdapter.OnItemClickListener, OnOptionsSelectListener {
    /**
     * Starts empty; only the dealKbResp observer in buildWorkSet replaces its list. The activity
     * is passed as the listener that receives stage taps.
     */
    private val mAdapter: MilepostAdapter by lazy {
        MilepostAdapter(mContext, ArrayList<NetDealKbStage>(), this)
    }
    /**
     * Starts empty and is filled only by the inspectorKbResp observer that buildInsQues registers.
     */
    private val mInspectAdapter: InspectKbAdapter by lazy {
        InspectKbAdapter(mContext, ArrayList<NetPreMonthBean>(), true)
    }
    /**
     * Parsed once from the "project" string extra on first access, which happens in buildData.
     * Every later read, including the click handlers, uses that same object.
     */
    private val detail: NetProjectBean by lazy {
        GsonUtil.fromJson(intent.getStringExtra("project") ?: "", NetProjectBean::class.java)
    }

    private val mViewModel: ApiViewModel by lazy {
        ViewModelProvider(this).get(ApiViewModel::class.java)
    }

    /**
     * Four-digit year of the current time in the default locale. onOptionsSelect overwrites it,
     * and it is the year sent with each inspection query.
     */
    private var time = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))

    /**
     * Built with this activity as the select listener, so a confirmed choice lands in
     * onOptionsSelect.
     */
    private val pvOptions: OptionsPickerView<String> by lazy {
        OptionsPickerBuilder(mContext, this).build<String>()
    }

    /**
     * Holds 23 year strings, "2018" through "2040" inclusive, in ascending order so that a picker
     * index maps straight to a year.
     */
    private val timeList: List<String> by lazy {
        mutableListOf<String>().apply {

            for (i in 2018..2040) {
                add(i.toString())
            }
        }
    }

    override fun getMainContentResId() = R.layout.activity_project_detail_layout

    override fun getToolBarResID() = R.layout.public_title_layout

    /**
     * Listeners are attached before buildData runs, and initViewByConfig runs last, so tv_time
     * shows the year held in time once setup is done.
     */
    override fun afterView() {
        initTitle()
        initListener()
        buildData()
        initViewByConfig()
    }

    private fun initTitle() {
        ll_back.setOnClickListener { finish() }
        tv_title_content.text = "项目细节"
    }

    /**
     * Section labels come from config keys rather than fixed strings. tv_time is set from time
     * here and again on each picker choice.
     */
    private fun initViewByConfig() {
        tv_inp_name.text = Utils.getConfigValueByKey(this, "project.inspector")
        tv_basic_name.text = Utils.getConfigValueByKey(this, "projectdetail.basic")
        tv_baozhua_nama.text = Utils.getConfigValueByKey(mContext, "project.actor")
        tv_state_name.text = Utils.getConfigValueByKey(mContext, "project.constrstatus")
        go_record.text = Utils.getConfigValueByKey(mContext, "general.supervisebtn")
        tv_time.text = time
    }

    private fun initListener() {
        // The only visibility change this class makes to the button is to show it in the
        // buildWorkSet observer. The click passes the project id to the inspection screen.
        go_record.setOnClickListener {
            val intent = Intent(mContext, BuildInspectActivity::class.java)
            intent.putExtra(Constant.INSPECT_DETAIL_PROJECT, detail.id)
            startActivity(intent)
        }
        // Each tap flips the description between shown and gone. The arrow sits at 180 degrees
        // while the text is open and at 0 while it is closed.
        ll_desc.setOnClickListener {
            if (tv_desc.visibility == View.VISIBLE) {
                iv_desc_arrow.rotation = 0f
                tv_desc.visibility = View.GONE
            } else {
                iv_desc_arrow.rotation = 180f
                tv_desc.visibility = View.VISIBLE
            }
        }
        // The budget step rows added by buildStep are shown or hidden as one block, and the arrow
        // turns the same way as in the description toggle.
        ll_title_money.setOnClickListener {
            if (ll_step.visibility == View.VISIBLE) {
                iv_money_arrow.rotation = 0f
                ll_step.visibility = View.GONE
            } else {
                iv_money_arrow.rotation = 180f
                ll_step.visibility = View.VISIBLE
            }
        }
        // The same year list is set on every open, so the picker always offers the full 2018–2040
        // range.
        tv_time.setOnClickListener {
            pvOptions.setPicker(timeList)
            pvOptions.show()
        }
        // The detail screen opens only when an inspector id was resolved. An empty id makes the
        // tap do nothing.
        ll_isp.setOnClickListener {
            val id = getInspectorId()
            if (!TextUtils.isEmpty(id)) {
                val intent = Intent(mContext, InspectorDetailActivity::class.java)
                intent.putExtra("id", id)
                startActivity(intent)
            }
        }
        // Same rule as the inspector row: an empty actor id means no navigation.
        ll_actor.setOnClickListener {
            val id = getActorId()
            if (!TextUtils.isEmpty(id)) {
                val intent = Intent(mContext, ActorDetailActivity::class.java)
                intent.putExtra("id", id)
                startActivity(intent)
            }
        }
    }

    private fun buildWorkSet() {
        // The milestone stages scroll horizontally in a single row.
        rv_milepost.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rv_milepost.adapter = mAdapter
        // The query is issued before the observer is attached. The observer then handles whatever
        // response LiveData holds for dealKbResp.
        mViewModel.queryDealKb(null, null, detail.id)
        mViewModel.dealKbResp.observe(this, {
            // A null response, or one without a stage list, leaves the adapter and the record
            // button as they were.
            it ?: return@observe
            it.stage?.let { stage ->
                stage.forEach { bean ->
                    if (bean.name == "项目施工" && (bean.status == "ongoing" || bean.status == "delaying"
                            ) && Constant.getJurisdiction("plan.project.projectdetails.supervisemodify")) {
                        // The button is shown if any stage has the fixed construction stage name,
                        // has status ongoing or delaying, and the user holds the supervise-modify
                        // permission. Nothing here hides it again.
                        go_record.visibility = View.VISIBLE
                    }
                }
                // The whole stage list replaces the adapter data, followed by a full refresh
                // rather than item-level updates.
                mAdapter.mData = stage
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun buildInsQues() {
        rv_tj_ins_ques.adapter = mInspectAdapter
        // The adapter receives the project before any month data arrives.
        mInspectAdapter.setProject(detail)
        rv_tj_ins_ques.layoutManager = GridLayoutManager(mContext, 2)
        // A two-column grid with an 8dp inset converted to pixels. buildData calls this once, so
        // only one decoration is added.
        rv_tj_ins_ques.addItemDecoration(RefreshGridInset(2, ScreenUtils.dip2px(mContext, 8f), false, true))
        // The first query uses the current year, and the other filters are left null.
        mViewModel.queryInspectorKb(time, null, null, null, null, null, detail.id)
        mViewModel.inspectorKbResp.observe(this, {
            // The loading indicator is hidden on every response, successful or not. This is what
            // ends the loading that onOptionsSelect shows.
            hideBaseLoading()
            if (it.isSuccess) {
                // A successful response with no month list clears the grid to an empty list.
                mInspectAdapter.mData = it.month ?: ArrayList()
                mInspectAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun buildData() {
        // Comparing with == true makes a null ispatched count as a specific project. A packaged
        // project shows its plan name followed by "/" and its parent's name.
        if (detail.ispatched == true) {
            tv_project_plan.text = getPlan() + "/" + getParentName()
        } else {
            tv_project_plan.text = getPlan()
        }
        tv_project_name.text = detail.name
        tv_star_time.text = getTime(detail.budget?.start ?: "")
        tv_end_time.text = getTime(detail.budget?.end ?: "")
        tv_actor.text = getActor()
        tv_isp.text = getIsp()
        // Status keys are turned into display text by getState. A missing status becomes "", which
        // getState maps to "".
        tv_state.text = getState(detail.constrstatus ?:"")
        tv_level.text = if (detail.ispatched == true) "打包项目" else "具体项目"
        buildDesc()
        buildStep()
        // Packaged projects hide the stage and question sections and never start either network
        // query.
        if (detail.ispatched == true) {
            ll_stage_layout.visibility = View.GONE
            ll_question_layout.visibility = View.GONE
        } else {
            // Either the verify-view permission or the normal-view permission is enough to load
            // the milestone stages.
            if (Constant.getJurisdiction("plan.project.projectdetails.verifyview") ||
                Constant.getJurisdiction("plan.project.projectdetails.normalview")
            ) {
                buildWorkSet()
            }
            // The inspection grid and its query depend on the supervise-view permission only.
            if (Constant.getJurisdiction("plan.project.projectdetails.superviseview")) {
                buildInsQues()
            }
        }
    }

    /**
     * Maps the six known status keys to fixed display labels. Any other key, including "", gives
     * an empty string.
     */
    private fun getState(state: String): String {
        return when (state) {
            "unknown" -> "待确认"
            "notstart" -> "未开始"
            "ongoing" -> "进行中"
            "delaying" -> "延期进行"
            "delayed" -> "延期完成"
            "finished" -> "完成"
            else -> ""
        }
    }

    /**
     * Adds one summary row for the whole budget, then one row for each budget period. Each row
     * shows amount, consumption and the percentage used.
     */
    private fun buildStep() {
        //添加总体进度
        val rootV = View.inflate(mContext, R.layout.item_step_layout, null)
        rootV.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The amount and consumption labels and the unit come from config. The numbers are
        // formatted by Utils.getThousandthNum.
        rootV.tv_money_desc.text = "${Utils.getConfigValueByKey(this, "budget.amount")}：" +
                "${Utils.getThousandthNum(detail.budget?.amount ?: 0)}" + Utils.getConfigValueByKey(this, "general.bunit") + " " +
                "${Utils.getConfigValueByKey(this, "budget.consume")}：${Utils.getThousandthNum(getMoneyUse())} " + Utils.getConfigValueByKey(this, "general.bunit") + " "
        // a missing or zero total budget is treated as 1 to avoid dividing by zero
        rootV.ll_progress.progress = getMoneyUse() * 100 / (detail.budget?.amount?.takeIf { it != 0 } ?: 1)
        // Repeats the integer percentage so the label matches the bar. For example, consumes of
        // 1200 and 1300 against an amount of 10000 give 2500*100/10000 = 25, shown as "25%".
        // Integer division truncates, so 2999 gives 29.
        rootV.tv_progress.text = "${getMoneyUse() * 100 / (detail.budget?.amount?.takeIf { it != 0 } ?: 1)}%"
        ll_step.addView(rootV)
        // Periods with a null or non-positive amount get no row. This is why the divisor below is
        // never zero when it is used.
        detail.budgets?.forEach {
            if ((it.amount ?: 0) > 0) {
                val stepView = View.inflate(mContext, R.layout.item_step_layout, null)
                stepView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Each period row begins with the year of the period's start, then its amount and
                // consumption on the next line.
                stepView.tv_money_desc.text = "${getTime(it.start ?: "")}\n" +
                        "${Utils.getConfigValueByKey(this, "budget.amount")}：${Utils.getThousandthNum(it.amount ?: 0)}" + Utils.getConfigValueByKey(this, "general.bunit") + " " +
                        "${Utils.getConfigValueByKey(this, "budget.consume")}：${Utils.getThousandthNum(it.consume ?: 0)} " + Utils.getConfigValueByKey(this, "general.bunit") + " "
                // Example: consume 450 against amount 600 gives 45000/600 = 75. A null consume
                // counts as 0.
                stepView.ll_progress.progress = (it.consume ?: 0) * 100 / (it.amount ?: 1)
                stepView.tv_progress.text = "${(it.consume ?: 0) * 100 / (it.amount ?: 1)}%"
                ll_step.addView(stepView)
            }
        }
    }

    /**
     * Sums consume over all budget periods, treating a null list or a null consume as 0. buildStep
     * calls this three times and the sum is recomputed each time.
     */
    private fun getMoneyUse(): Int {
        var moneyUse = 0
        detail.budgets?.forEach {
            moneyUse += (it.consume ?: 0)
        }
        return moneyUse
    }

    private fun buildDesc() {
        // Builds one multi-line text of labelled fields. Only the district of the first position
        // entry is shown, and it is empty when there are no positions. A null memo shows a fixed
        // fallback word.
        val str = "${Utils.getConfigValueByKey(this, "project.cancelled")}：${if (detail.cancelled == true) "是" else "否"}" +
                "\n${Utils.getConfigValueByKey(this, "project.owncompany")}：${detail.owncompany}" +
                "\n${Utils.getConfigValueByKey(this, "project.owndept")}：${detail.owndept}" +
                "\n${Utils.getConfigValueByKey(this, "project.location")}：${detail.location}" +
                "\n${Utils.getConfigValueByKey(this, "project.position")}：${if ((detail.position?.size
                        ?: 0) > 0
                ) detail.position!![0].district ?: "" else ""}" +
                "\n${Utils.getConfigValueByKey(this, "project.memo")}：${detail.memo ?: "暂无"}" +
                "\n${Utils.getConfigValueByKey(this, "project.description")}：" + "\n" + detail.description
        tv_desc.text = str
    }

    /**
     * Reduces a timestamp in the "yyyy-MM-dd HH:mm:ss.SSSSS" pattern to its year, for example
     * "2021-03-05 10:00:00.00000" becomes "2021". Text that fails to parse gives "".
     */
    private fun getTime(time: String): String {
        return try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSS").parse(time)?.time ?: 0L
            SimpleDateFormat("yyyy").format(Date(time))
        } catch (e: Exception) {
            ""
        }
    }


    /**
     * Receives stage taps from MilepostAdapter. A null stage hides the pie section, and a real
     * stage redraws the pie with that stage's work-item counts.
     */
    override fun onItemClick(bean: NetDealKbStage?) {
        if (bean == null) {
            ll_pie_stage.visibility = View.GONE
        } else {
            ll_pie_stage.visibility = View.VISIBLE
            // The legend is laid out in one column and linked to the pie before the data is set.
            sp_pie_data_View.setColumnNumber(1)
            sp_pie_View.attachPieDataView(sp_pie_data_View)
            // Seven counts in a fixed order: notused, unknown, notstart, ongoing, delaying,
            // delayed, finished. A null count object or a null field becomes 0.
            val data = floatArrayOf(
                (bean.count?.notused ?: 0).toFloat(),
                (bean.count?.unknown ?: 0).toFloat(),
                (bean.count?.notstart ?: 0).toFloat(),
                (bean.count?.ongoing ?: 0).toFloat(),
                (bean.count?.delaying ?: 0).toFloat(),
                (bean.count?.delayed ?: 0).toFloat(),
                (bean.count?.finished ?: 0).toFloat()
            )

            // One color for each count, matched by index to the data array.
            val colors = intArrayOf(
                Color.parseColor("#000079"), Color.parseColor("#0000C6"), Color.parseColor("#0000E3"),
                Color.parseColor("#0080FF"), Color.parseColor("#CE0000"), Color.parseColor("#FF2D2D"),
                Color.parseColor("#66B3FF")
            )

            // The legend position uses the same seven-slot order as data. A slot opens the
            // filtered list only when its count is above 0.
            sp_pie_data_View.setOnItemClickListener { position ->
                when (position) {
                    // Every branch sends the same four extras. The filter text joins the stage
                    // name, the status label and the project name with newlines, and the work-item
                    // key equals that slot's status name.
                    0 -> {
                        if ((bean.count?.notused ?: 0) > 0) {
                            val intent = Intent(mContext, DealFilterListActivity::class.java)
                            intent.putExtra(
                                Constant.FILTER_VALUE,
                                bean.name + "\n${Utils.getConfigValueByKey(mContext, "sysenums.notused")}\n" + (detail.name ?: "")
                            )
                            intent.putExtra(Constant.FILTER_STAGE, bean.id)
                            intent.putExtra(Constant.FILTER_WORK_ITEM, "notused")
                            intent.putExtra(Constant.FILTER_PROJECT, detail.id)
                            startActivity(intent)
                        }
                    }
                    1 -> {
                        if ((bean.count?.unknown ?: 0) > 0) {
                            val intent = Intent(mContext, DealFilterListActivity::class.java)
                            intent.putExtra(
                                Constant.FILTER_VALUE,
                                bean.name + "\n${Utils.getConfigValueByKey(mContext, "sysenums.unknown")}\n" + (detail.name ?: "")
                            )
                            intent.putExtra(Constant.FILTER_STAGE, bean.id)
                            intent.putExtra(Constant.FILTER_WORK_ITEM, "unknown")
                            intent.putExtra(Constant.FILTER_PROJECT, detail.id)
                            startActivity(intent)
                        }
                    }
                    2 -> {
                        if ((bean.count?.notstart ?: 0) > 0) {
                            val intent = Intent(mContext, DealFilterListActivity::class.java)
                            intent.putExtra(
                                Constant.FILTER_VALUE,
                                bean.name + "\n${Utils.getConfigValueByKey(mContext, "sysenums.notstart")}\n" + (detail.name ?: "")
                            )
                            intent.putExtra(Constant.FILTER_STAGE, bean.id)
                            intent.putExtra(Constant.FILTER_WORK_ITEM, "notstart")
                            intent.putExtra(Constant.FILTER_PROJECT, detail.id)
                            startActivity(intent)
                        }
                    }
                    3 -> {
                        if ((bean.count?.ongoing ?: 0) > 0) {
                            val intent = Intent(mContext, DealFilterListActivity::class.java)
                            intent.putExtra(
                                Constant.FILTER_VALUE,
                                bean.name + "\n${Utils.getConfigValueByKey(mContext, "sysenums.ongoing")}\n" + (detail.name ?: "")
                            )
                            intent.putExtra(Constant.FILTER_STAGE, bean.id)
                            intent.putExtra(Constant.FILTER_WORK_ITEM, "ongoing")
                            intent.putExtra(Constant.FILTER_PROJECT, detail.id)
                            startActivity(intent)
                        }
                    }
                    4 -> {
                        if ((bean.count?.delaying ?: 0) > 0) {
                            val intent = Intent(mContext, DealFilterListActivity::class.java)
                            intent.putExtra(
                                Constant.FILTER_VALUE,
                                bean.name + "\n${Utils.getConfigValueByKey(mContext, "sysenums.delaying")}\n" + (detail.name ?: "")
                            )
                            intent.putExtra(Constant.FILTER_STAGE, bean.id)
                            intent.putExtra(Constant.FILTER_WORK_ITEM, "delaying")
                            intent.putExtra(Constant.FILTER_PROJECT, detail.id)
                            startActivity(intent)
                        }
                    }
                    5 -> {
                        if ((bean.count?.delayed ?: 0) > 0) {
                            val intent = Intent(mContext, DealFilterListActivity::class.java)
                            intent.putExtra(
                                Constant.FILTER_VALUE,
                                bean.name + "\n${Utils.getConfigValueByKey(mContext, "sysenums.delayed")}\n" + (detail.name ?: "")
                            )
                            intent.putExtra(Constant.FILTER_STAGE, bean.id)
                            intent.putExtra(Constant.FILTER_WORK_ITEM, "delayed")
                            intent.putExtra(Constant.FILTER_PROJECT, detail.id)
                            startActivity(intent)
                        }
                    }
                    6 -> {
                        if ((bean.count?.finished ?: 0) > 0) {
                            val intent = Intent(mContext, DealFilterListActivity::class.java)
                            intent.putExtra(
                                Constant.FILTER_VALUE,
                                bean.name + "\n${Utils.getConfigValueByKey(mContext, "sysenums.finished")}\n" + (detail.name ?: "")
                            )
                            intent.putExtra(Constant.FILTER_STAGE, bean.id)
                            intent.putExtra(Constant.FILTER_WORK_ITEM, "finished")
                            intent.putExtra(Constant.FILTER_PROJECT, detail.id)
                            startActivity(intent)
                        }
                    }
                }
            }

            // Legend labels come from the sysenums config keys in the same order as data and
            // colors, so index i refers to the same status in all three arrays.
            val description = arrayOf(
                Utils.getConfigValueByKey(mContext, "sysenums.notused"),
                Utils.getConfigValueByKey(mContext, "sysenums.unknown"),
                Utils.getConfigValueByKey(mContext, "sysenums.notstart"),
                Utils.getConfigValueByKey(mContext, "sysenums.ongoing"),
                Utils.getConfigValueByKey(mContext, "sysenums.delaying"),
                Utils.getConfigValueByKey(mContext, "sysenums.delayed"),
                Utils.getConfigValueByKey(mContext, "sysenums.finished")
            )
            sp_pie_View.setAnimStyle(1)
            sp_pie_View.setData(data, description, colors, true)
        }
    }

    /**
     * options1 indexes timeList, so index 0 is "2018" and index 22 is "2040". Only the first
     * column is used because the picker is given a single list. The query goes out only where
     * buildInsQues registered its observer, which hides the loading again.
     */
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        time = timeList[options1]
        tv_time.text = time
        // Without supervise-view permission, the year label still changes but no query is sent and
        // no loading is shown.
        if (!Constant.getJurisdiction("plan.project.projectdetails.superviseview")) return
        showBaseLoading()
        mViewModel.queryInspectorKb(time, null, null, null, null, null, detail.id)
    }

    /**
     * Uses the project's own inspector when there is no parent id. Otherwise it uses the inspector
     * of the parent, preferring the matching entry in Constant.netProjects. An empty string means
     * none was found.
     */
    private fun getInspectorId(): String {
        return if (detail.parent?.id == null) {
            detail.inspector?.id ?: ""
        } else {
            var data: NetProjectBean? = detail.parent
            // If several entries share the id, the last one wins. If none matches, data stays as
            // the parent object embedded in detail.
            Constant.netProjects.forEach {
                if (data?.id == it.id) {
                    data = it
                }
            }
            data?.inspector?.id ?: ""
        }
    }

    /**
     * Same parent lookup as getInspectorId, but it returns the actor id.
     */
    private fun getActorId(): String {
        return if (detail.parent?.id == null) {
            detail.actor?.id ?: ""
        } else {
            var data: NetProjectBean? = detail.parent
            Constant.netProjects.forEach {
                if (data?.id == it.id) {
                    data = it
                }
            }
            data?.actor?.id ?: ""
        }
    }

    /**
     * Resolves the actor of the project, or of its parent when a parent id exists, to a name from
     * Constant.netActors. The last match wins, and there is an empty string when nothing matches.
     */
    private fun getActor(): String {
        return if (detail.parent?.id == null) {
            var data = ""
            Constant.netActors.forEach {
                if (it.id == detail.actor?.id) {
                    data = it.name ?: ""
                }
            }
            data
        } else {
            var data: NetProjectBean? = detail.parent
            Constant.netProjects.forEach {
                if (data?.id == it.id) {
                    data = it
                }
            }
            var actorName = ""
            Constant.netActors.forEach {
                if (it.id == data?.actor?.id) {
                    actorName = it.name ?: ""
                }
            }
            actorName
        }
    }

    /**
     * Same as getActor but for inspectors, matched against Constant.netInspectors.
     */
    private fun getIsp(): String {
        return if (detail.parent?.id == null) {
            var data = ""
            Constant.netInspectors.forEach {
                if (it.id == detail.inspector?.id) {
                    data = it.name ?: ""
                }
            }
            data
        } else {
            var data: NetProjectBean? = detail.parent
            Constant.netProjects.forEach {
                if (data?.id == it.id) {
                    data = it
                }
            }
            var inspectorName = ""
            Constant.netInspectors.forEach {
                if (it.id == data?.inspector?.id) {
                    inspectorName = it.name ?: ""
                }
            }
            inspectorName
        }
    }

    /**
     * Finds the plan name by id in Constant.netPlans, with the last match winning. It returns ""
     * when the list has no match or the project has no plan.
     */
    private fun getPlan(): String {
        var plan = ""
        Constant.netPlans.forEach {
            if (it.id == detail.plan?.id) {
                plan = it.name ?: ""
            }
        }
        return plan
    }

    /**
     * Looks up the parent's name by id in Constant.netProjects. A missing parent or no match gives
     * "".
     */
    private fun getParentName(): String {
        var parent = ""
        Constant.netProjects.forEach {
            if (it.id == detail.parent?.id) {
                parent = it.name ?: ""
            }
        }
        return parent
    }
}
