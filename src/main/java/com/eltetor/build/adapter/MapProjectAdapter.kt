/*
 * Lists projects by name. Tapping a row opens ProjectDetailActivity with the whole project
 * serialized to JSON under the key project, but only if the user holds the project-details
 * permission; otherwise a toast is shown. The map icon in each row passes its project to the
 * host's ActionInterface.goMap.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.R
import com.eltetor.build.activities.ProjectDetailActivity
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.toast

class MapProjectAdapter(var projects: MutableList<NetProjectBean>, var mContext: Context, var mListener: ActionInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(mContext, R.layout.item_map_project_layout, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ProjectViewHolder(view)
    }

    override fun getItemCount(): Int = projects.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ProjectViewHolder).setData(projects[position])
        // The row listener is reassigned on every bind, so a recycled row opens the project for
        // its current position.
        holder.itemView.setOnClickListener {
            // Permission is checked at tap time, not at bind time.
            if (Constant.getJurisdiction("plan.project.projectdetails")) {
                val intent = Intent(mContext, ProjectDetailActivity::class.java)
                intent.putExtra("project", GsonUtil.toJson(projects[position]))
                mContext.startActivity(intent)
            } else {
                toast("无权限查看详情")
            }
        }
    }

    /**
     * Implemented by the host to handle the map icon.
     */
    interface ActionInterface {
        fun goMap(bean: NetProjectBean)
    }


    inner class ProjectViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        fun setData(bean: NetProjectBean) {
            view.findViewById<TextView>(R.id.project_name).text = bean.name
            // The map icon bypasses the permission check used for the row tap.
            view.findViewById<ImageView>(R.id.iv_go_map).setOnClickListener {
                mListener.goMap(bean)
            }
        }


    }
}
