/*
 * Renders one card per NetDealKbStage in a RecyclerView, showing the number of involved projects
 * and the pending work items (total, overdue, recent), with labels read from config keys. Each
 * bind finds the views again and attaches new click listeners that capture the current bean.
 * Tapping a non-zero count opens a filtered list activity with a summary string in
 * Constant.FILTER_VALUE. Work-item taps also pass the stage id and a filter of "all", "delaying"
 * or "ongoing". The project tap instead hands the stage's project list over through the static
 * Constant.filterProject, which is set just before startActivity.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.R
import com.eltetor.build.activities.DealFilterListActivity
import com.eltetor.build.activities.ProjectFilterListActivity
import com.eltetor.build.entities.netbean.NetDealKbStage
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.Utils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * 工作面板数据
 */
class DealKbAdapter(var mContext: Context, var stages: List<NetDealKbStage>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent ignores the layout_* attributes of the XML root, so the
        // next line sets full width and wrap height by hand.
        val view = View.inflate(mContext, R.layout.item_stage_deal_layout, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return DealKbViewHolder(view, this)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates DealKbViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DealKbViewHolder).setData(stages[position])
    }

    override fun getItemCount(): Int {
        return stages.size
    }


    inner class DealKbViewHolder(var view: View, var mAdapter: DealKbAdapter) : RecyclerView.ViewHolder(view) {
        /**
         * Holders are reused, so every view value and every listener is reset here from the bean
         * just bound; otherwise a recycled card would show or act on a previous stage.
         */
        fun setData(bean: NetDealKbStage) {
            val llContent = view.findViewById<LinearLayout>(R.id.ll_content)
            llContent.visibility = if (bean.isExpand) View.VISIBLE else View.GONE
            val tvTitle = view.findViewById<TextView>(R.id.tv_name)
            tvTitle.text = bean.name
            //涉及项目数
            val tvProject = view.findViewById<TextView>(R.id.tv_sj_project)
            // Any null link in count, project or nonpatched shows "0".
            tvProject.text = bean.count?.project?.nonpatched?.toString() ?: "0"
            val tvWait = view.findViewById<TextView>(R.id.tv_wait_deal)
            // The pending total is ongoing plus delaying, with a missing value counted as 0; for
            // example, ongoing 3 and delaying null shows "3".
            tvWait.text = ((bean.count?.ongoing ?: 0) + (bean.count?.delaying ?: 0)).toString()
            val tvGq = view.findViewById<TextView>(R.id.tv_gq_deal)
            tvGq.text = bean.count?.delaying?.toString() ?: "0"
            val tvJq = view.findViewById<TextView>(R.id.tv_jq_deal)
            tvJq.text = bean.count?.ongoing?.toString() ?: "0"
            val tvSJName = view.findViewById<TextView>(R.id.tv_sj_name)
            // Label captions come from config values by key rather than from string resources.
            tvSJName.text = Utils.getConfigValueByKey(mContext, "report.refproject")
            val tvWaitName = view.findViewById<TextView>(R.id.tv_wait_name)
            tvWaitName.text = Utils.getConfigValueByKey(mContext, "report.workitemcount")
            val tvGqName = view.findViewById<TextView>(R.id.tv_gq_name)
            tvGqName?.text = Utils.getConfigValueByKey(mContext, "report.workitemoverdue")
            val tvJqName = view.findViewById<TextView>(R.id.tv_jq_name)
            tvJqName.text = Utils.getConfigValueByKey(mContext, "report.workitemongoing")
            // This listener sits on the count TextView itself, while the work-item listeners sit
            // on their ll_ containers. It only acts when nonpatched is above 0.
            view.findViewById<View>(R.id.tv_sj_project).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if ((bean.count?.project?.nonpatched ?: 0) > 0) {
                        val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                        // The summary has four lines: the stage name, the current year formatted
                        // as yyyy, a caption, and the size of bean.project followed by 个 (not the
                        // nonpatched count shown on the card).
                        intent.putExtra(Constant.FILTER_VALUE, "${bean.name}\n"
                                + "${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}\n"
                                + "涉及项目\n"
                                + "${bean.project?.size?.toString() ?: "0"}个")
                        // The project list travels through a shared static field, not the Intent;
                        // a null list becomes an empty ArrayList.
                        Constant.filterProject = bean.project ?: ArrayList()
                        mContext.startActivity(intent)
                    }
                }
            })
            view.findViewById<View>(R.id.ll_wait_deal).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Uses the same ongoing plus delaying sum as the displayed total, so a card
                    // showing 0 does nothing on tap.
                    if ((bean.count?.ongoing ?: 0) + (bean.count?.delaying ?: 0) > 0) {
                        val intent = Intent(mContext, DealFilterListActivity::class.java)
                        intent.putExtra(Constant.FILTER_VALUE, "${bean.name}\n"
                                + "${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}\n"
                                + "待执行工作项\n"
                                + "${(bean.count?.ongoing ?: 0) + (bean.count?.delaying ?: 0)}")
                        // The stage id together with the work-item filter "all" covers both the
                        // overdue and the recent items.
                        intent.putExtra(Constant.FILTER_STAGE, bean.id)
                        intent.putExtra(Constant.FILTER_WORK_ITEM, "all")
                        mContext.startActivity(intent)
                    }
                }
            })
            view.findViewById<View>(R.id.ll_gq_deal).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if ((bean.count?.delaying ?: 0) > 0) {
                        val intent = Intent(mContext, DealFilterListActivity::class.java)
                        intent.putExtra(Constant.FILTER_VALUE, "${bean.name}\n"
                                + "${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}\n"
                                + "过期待执行\n"
                                + "${bean.count?.delaying ?: "0"}")
                        intent.putExtra(Constant.FILTER_STAGE, bean.id)
                        // "delaying" limits the list to the overdue count shown in tv_gq_deal.
                        intent.putExtra(Constant.FILTER_WORK_ITEM, "delaying")
                        mContext.startActivity(intent)
                    }
                }
            })
            view.findViewById<View>(R.id.ll_jq_deal).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if ((bean.count?.ongoing ?: 0) > 0) {
                        val intent = Intent(mContext, DealFilterListActivity::class.java)
                        intent.putExtra(Constant.FILTER_VALUE, "${bean.name}\n"
                                + "${SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))}\n"
                                + "近期待执行\n"
                                + "${bean.count?.ongoing ?: "0"}")
                        intent.putExtra(Constant.FILTER_STAGE, bean.id)
                        // "ongoing" limits the list to the recent count shown in tv_jq_deal.
                        intent.putExtra(Constant.FILTER_WORK_ITEM, "ongoing")
                        mContext.startActivity(intent)
                    }
                }
            })
            val llTitle = view.findViewById<LinearLayout>(R.id.ll_title)
            llTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The expanded state lives on the bean, not the holder, so it survives view
                    // recycling and is reapplied by setData on the next bind.
                    bean.isExpand = !bean.isExpand
                    // Rebinds every visible card, not just this one, so the new isExpand value
                    // reaches the ll_content visibility.
                    mAdapter.notifyDataSetChanged()
                }
            })
        }
    }
}
