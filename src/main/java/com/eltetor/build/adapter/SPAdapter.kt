/*
 * Shows ProjectBean items as approval rows with the sub-project name, the projectState text and a
 * status label. The status word comes from type: 0 gives 未通过 and any other value gives 通过, while
 * the bracketed suffix depends only on the row's parity. For example, type 0 at position 3 gives
 * 未通过(已过期), and at position 2 it gives 未通过(未过期).
 */
package com.eltetor.build.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.R
import com.eltetor.build.entities.ProjectBean

class SPAdapter(
    var projects: MutableList<ProjectBean>,
    var mContext: Context,
    var type: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated without a parent, so the width and height params are set by hand.
        val mView = View.inflate(mContext, R.layout.item_shenpi_layout, null)
        mView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.
        LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return SPViewHolder(mView)
    }

    override fun getItemCount(): Int = projects.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as SPViewHolder
        mHolder.setData(projects[position],position)
    }

    inner class SPViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        fun setData(bean:ProjectBean,position: Int) {
            view.findViewById<TextView>(R.id.project_name).text = bean.childProjectName
            // projectState text is shown in the tv_total_money view.
            view.findViewById<TextView>(R.id.tv_total_money).text = bean.projectState
            if(type==0){
                // position%2 is nonzero for odd positions, which get the 已过期 suffix; even
                // positions get 未过期.
                view.findViewById<TextView>(R.id.tv_project_state).text = "未通过(${if(position%2!=0) "已过期" else "未过期"})"
            }else{
                view.findViewById<TextView>(R.id.tv_project_state).text = "通过(${if(position%2!=0) "已过期" else "未过期"})"
            }

        }
    }

}
