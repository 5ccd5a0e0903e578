/*
 * Shows one row per month from a list of NetPreMonthBean, each row holding four counters: projects
 * involved, unresolved problems, inspection records and problems found. Tapping a counter tile
 * opens a filtered list screen, but only when that counter is above zero. Each tap passes a
 * multi-line label (heading, month, tile caption, count) and usually the month. When a project has
 * been set with setProject, its id is passed too. The project tile instead passes its project list
 * through the shared static Constant.filterProject. That tile is hidden entirely when isDetail is
 * true.
 */
package com.eltetor.build.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.R
import com.eltetor.build.activities.InspectFilterListActivity
import com.eltetor.build.activities.ProjectFilterListActivity
import com.eltetor.build.activities.QuestionFilterListActivity
import com.eltetor.build.entities.netbean.NetPreMonthBean
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant

class InspectKbAdapter(
    var mContext: Context,
    var mData: List<NetPreMonthBean>,
    var isDetail: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional project whose id is added as FILTER_PROJECT to the unresolved, inspection and
     * found-problem intents. The click listeners read this field when tapped, not when bound, so
     * calling setProject after binding still takes effect without a rebind.
     */
    var pj: NetProjectBean? = null

    fun setProject(project: NetProjectBean) {
        pj = project
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent drops the root layout params from the XML, so the next line
        // sets full width and wrap-content height explicitly.
        val view = View.inflate(mContext, R.layout.item_inspect_kb_layout, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return InspectKbViewHolder(view)
    }

    override fun getItemCount(): Int = mData.size

    /**
     * The cast always holds because onCreateViewHolder only ever creates InspectKbViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as InspectKbViewHolder).setData(mData[position])
    }


    inner class InspectKbViewHolder(var mView: View) : RecyclerView.ViewHolder(mView) {


        @SuppressLint("SetTextI18n")
        fun setData(bean: NetPreMonthBean) {
            // Every counter falls back to 0 when any link in the nested count chain is null, and
            // the month falls back to an empty string.
            mView.findViewById<TextView>(R.id.tv_month).text = bean.month ?: ""
            mView.findViewById<TextView>(R.id.tv_sj_count).text = (bean.count?.project?.nonpatched ?: 0).toString()
            mView.findViewById<TextView>(R.id.tv_un_deal_count).text = (bean.count?.problem?.tofix ?: 0).toString()
            mView.findViewById<TextView>(R.id.tv_dc_count).text = (bean.count?.count ?: 0).toString()
            mView.findViewById<TextView>(R.id.tv_find_count).text = (bean.count?.problem?.count ?: 0).toString()
            // Rows are recycled, so both branches set visibility explicitly; setting only GONE
            // would leave a reused row hidden after isDetail changes.
            if (isDetail) {
                mView.findViewById<RelativeLayout>(R.id.rl_sj_project).visibility = View.GONE
            } else {
                mView.findViewById<RelativeLayout>(R.id.rl_sj_project).visibility = View.VISIBLE
                mView.findViewById<RelativeLayout>(R.id.rl_sj_project).setOnClickListener {
                    // A zero or missing count makes the tap do nothing; for example, nonpatched
                    // null becomes 0 and no activity starts.
                    if ((bean.count?.project?.nonpatched ?: 0) > 0) {
                        val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                        // The label embeds bean.month directly, so a null month prints as the text
                        // null here even though the row shows it as empty.
                        intent.putExtra(Constant.FILTER_VALUE, "督查记录及发现问题统计\n${bean.month}\n涉及项目\n${bean.count?.project?.nonpatched}")
                        // The project list travels through a static field rather than the intent;
                        // it must be assigned before startActivity, and a null list becomes an
                        // empty one.
                        Constant.filterProject = bean.project ?: arrayListOf()
                        mContext.startActivity(intent)
                    }
                }
            }
            // The unresolved tile sends FILTER_FIXED false, while the found-problem tile below
            // sends true to the same activity.
            mView.findViewById<RelativeLayout>(R.id.rl_un_deal).setOnClickListener {
                if ((bean.count?.problem?.tofix ?: 0) > 0) {
                    val intent = Intent(mContext, QuestionFilterListActivity::class.java)
                    intent.putExtra(Constant.FILTER_VALUE, "督查记录及发现问题统计\n${bean.month}\n未解决问题\n${bean.count?.problem?.tofix}")
                    intent.putExtra(Constant.FILTER_FIXED, false)
                    intent.putExtra(Constant.FILTER_TIME, bean.month)
                    // The project filter is included only when setProject has supplied a project;
                    // otherwise the target gets no FILTER_PROJECT extra.
                    if (pj != null) {
                        intent.putExtra(Constant.FILTER_PROJECT, pj?.id)
                    }
                    mContext.startActivity(intent)
                }
            }
            // The inspection-record tile opens a different activity and sends no FILTER_FIXED
            // extra.
            mView.findViewById<RelativeLayout>(R.id.rl_dc).setOnClickListener {
                if ((bean.count?.count ?: 0) > 0) {
                    val intent = Intent(mContext, InspectFilterListActivity::class.java)
                    intent.putExtra(Constant.FILTER_VALUE, "督查记录及发现问题统计\n${bean.month}\n督查记录\n${bean.count?.count}")
                    intent.putExtra(Constant.FILTER_TIME, bean.month)
                    if (pj != null) {
                        intent.putExtra(Constant.FILTER_PROJECT, pj?.id)
                    }
                    mContext.startActivity(intent)
                }
            }
            mView.findViewById<RelativeLayout>(R.id.rl_find).setOnClickListener {
                if ((bean.count?.problem?.count ?: 0) > 0) {
                    val intent = Intent(mContext, QuestionFilterListActivity::class.java)
                    intent.putExtra(Constant.FILTER_VALUE, "督查记录及发现问题统计\n${bean.month}\n发现问题\n${bean.count?.problem?.count}")
                    intent.putExtra(Constant.FILTER_FIXED, true)
                    intent.putExtra(Constant.FILTER_TIME, bean.month)
                    if (pj != null) {
                        intent.putExtra(Constant.FILTER_PROJECT, pj?.id)
                    }
                    mContext.startActivity(intent)
                }
            }

        }

    }

}
