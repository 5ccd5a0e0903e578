/*
 * Shows projects in a RecyclerView as cards. Each card shows name, budget, spent amount and its
 * share of the budget, an actor name, the patched flag, start and end dates, and star and cancel
 * markers. onBindViewHolder fills a card through ProjectViewHolder.setData. Its click checks
 * Constant.getJurisdiction for "plan.project.projectdetails". If granted, it opens
 * ProjectDetailActivity with the project as JSON under the "project" extra; otherwise it shows a
 * toast. To resolve the actor name, the holder reads the shared lists Constant.netProjects and
 * Constant.netActors.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.R
import com.eltetor.build.activities.ProjectDetailActivity
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.Utils
import com.eltetor.build.utils.toast
import java.text.SimpleDateFormat
import java.util.Date

class ProjectAdapter(var projects: MutableList<NetProjectBean>, var mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(mContext, R.layout.item_project_layout, null)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ProjectViewHolder(view)
    }

    override fun getItemCount(): Int = projects.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ProjectViewHolder).setData(projects[position])
        holder.itemView.setOnClickListener {
            if (Constant.getJurisdiction("plan.project.projectdetails")) {
                val intent = Intent(mContext, ProjectDetailActivity::class.java)
                intent.putExtra("project", GsonUtil.toJson(projects[position]))
                mContext.startActivity(intent)
            } else {
                toast("无权限查看详情")
            }
        }
    }

    class ProjectViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        fun setData(bean: NetProjectBean) {
            view.findViewById<TextView>(R.id.project_name).text = bean.name
            view.findViewById<TextView>(R.id.tv_total_money).text =
                (Utils.getThousandthNum(bean.budget?.amount ?: 0) + "万")
            // a zero or missing budget amount is treated as 1 to avoid dividing by zero
            view.findViewById<TextView>(R.id.tv_project_state).text =
                (Utils.getThousandthNum(getUseMoney(bean)) + "万("
                        + (getUseMoney(bean) * 100 / (bean.budget?.amount?.takeIf { it != 0 } ?: 1)) + ")")
            view.findViewById<TextView>(R.id.tv_project_percent).text = getName(bean)
            view.findViewById<TextView>(R.id.tv_users).text =
                if (bean.ispatched == true) "是" else "否"
            view.findViewById<TextView>(R.id.tv_time).text = "开始年份:" + getTime(bean.budget?.start ?: "")
            view.findViewById<TextView>(R.id.tv_finish_time).text =
                "结束年份:" + getTime(bean.budget?.end ?: "")
            // Patched projects get the yellow border and always show the star. Unpatched ones get
            // the green border and show the star only when they have a parent id.
            if (bean.ispatched == true) {
                view.findViewById<LinearLayout>(R.id.ll_bg)
                    .setBackgroundResource(R.drawable.yellow_bor_white_radius4_bg)
                view.findViewById<ImageView>(R.id.iv_star).visibility = View.VISIBLE
            } else {
                view.findViewById<LinearLayout>(R.id.ll_bg)
                    .setBackgroundResource(R.drawable.green_bor_white_radius4_bg)
                if (bean.parent?.id != null) {
                    view.findViewById<ImageView>(R.id.iv_star).visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the star's space, so the card layout does not shift between
                    // rows.
                    view.findViewById<ImageView>(R.id.iv_star).visibility = View.INVISIBLE
                }
            }
            if (bean.cancelled == true) {
                view.findViewById<ImageView>(R.id.iv_cancel_logo).visibility = View.VISIBLE
            } else {
                // GONE removes the cancel logo from the layout entirely, unlike the star.
                view.findViewById<ImageView>(R.id.iv_cancel_logo).visibility = View.GONE
            }
        }

        /**
         * Sums consume over every budget entry and treats a null consume as 0. A null or empty
         * budget list gives 0.
         */
        private fun getUseMoney(bean: NetProjectBean): Int {
            var money = 0
            bean.budgets?.forEach {
                money += (it.consume ?: 0)
            }
            return money
        }

        /**
         * Parses a timestamp like "yyyy-MM-dd HH:mm:ss.SSSSS" and keeps only the date part. Any
         * input that fails to parse, including a missing date passed in as "", returns "".
         */
        private fun getTime(time: String): String {
            return try {
                val cal =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSS").parse(time)?.time
                        ?: 0L
                SimpleDateFormat("yyyy-MM-dd").format(Date(cal))
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * For a child project, this finds the actor of the parent. It first looks for the parent
         * in Constant.netProjects and falls back to the bean's own parent object when no id
         * matches. Other projects use their own actor. The result is the name of the first
         * matching entry in Constant.netActors, or "" when none matches.
         */
        private fun getName(bean: NetProjectBean): String {
            if (bean.parent?.id != null) {
                var parentProject: NetProjectBean? = bean.parent
                // The loop does not stop early, so if ids repeat, the last match wins.
                Constant.netProjects.forEach {
                    if (bean.parent?.id == it.id) {
                        parentProject = it
                    }
                }
                Constant.netActors.forEach { net ->
                    if (net.id == parentProject?.actor?.id) {
                        return net.name ?: ""
                    }
                }
            } else {
                Constant.netActors.forEach { net ->
                    if (net.id == bean.actor?.id) {
                        return net.name ?: ""
                    }
                }
            }
            return ""
        }
    }
}
