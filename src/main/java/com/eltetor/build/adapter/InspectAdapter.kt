/*
 * Shows inspection records in a RecyclerView, one row per NetInspectorRecord.
 * InspectViewHolder.setData fills each row and turns the project and person ids into names by
 * scanning the shared lists Constant.netProjects and Constant.netPeople. Those lists must be
 * filled before rows are bound, or the names show empty. Tapping a row converts that record to
 * JSON with GsonUtil and passes it to InspectionDetailActivity under Constant.INSPECT_DETAIL_INFO.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.R
import com.eltetor.build.activities.InspectionDetailActivity
import com.eltetor.build.entities.netbean.NetInspectorRecord
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil

class InspectAdapter(var mContext: Context, var mData: List<NetInspectorRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(mContext, R.layout.item_insepect_layout, null)
        // Inflating with a null parent leaves the view without layout params, so full width and
        // content height are set here.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return InspectViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as InspectViewHolder).setData(mData[position])
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, InspectionDetailActivity::class.java)
            intent.putExtra(Constant.INSPECT_DETAIL_INFO, GsonUtil.toJson(mData[position]))
            mContext.startActivity(intent)
        }
    }


    class InspectViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        fun setData(bean: NetInspectorRecord) {
            view.findViewById<TextView>(R.id.project_name).text = getProjectName(bean.project?.id)
            // Only an explicit false shows 否 (no); true, or a missing value or hasproblem field,
            // shows 是 (yes).
            view.findViewById<TextView>(R.id.tv_has_position).text = if (bean.value?.hasproblem == false) "否" else "是"
            view.findViewById<TextView>(R.id.tv_time).text = "稽查记录时间：" + bean.date
            // A missing value or yearlyinvested field shows 0.
            view.findViewById<TextView>(R.id.tv_inspect_user).text = bean.value?.yearlyinvested?.toString() ?: "0"
            view.findViewById<TextView>(R.id.tv_project_user).text = getInsName(bean.people?.id)
        }

        /**
         * Returns the name of the first project whose id equals s, or an empty string when none
         * matches or that name is null; getInsName does the same over netPeople.
         */
        private fun getProjectName(s: String?): String {
            for (bean in Constant.netProjects) {
                if (bean.id == s) {
                    return bean.name ?: ""
                }
            }
            return ""
        }

        private fun getInsName(s: String?): String {
            for (people in Constant.netPeople) {
                if (people.id == s) {
                    return people.name ?: ""
                }
            }
            return ""
        }
    }
}
