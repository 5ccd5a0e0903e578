/*
 * Shows one row of work-item counts per WorkStatisticsBean in a RecyclerView, and keeps each row's
 * horizontal scroll view in step with a shared header scroll view. onCreateViewHolder registers a
 * listener on the header for every new row, so one header scroll moves all rows created so far.
 * onBindViewHolder then fills the row through setData. The row label comes from the titles list,
 * indexed by the bean's type, and the four count columns come from the bean's status fields.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.R
import com.eltetor.build.entities.WorkStatisticsBean
import com.eltetor.build.views.StatisticsScrollView

class WorkStatisticsAdapter(
    var mContext: Context,
    var mData: MutableList<WorkStatisticsBean>,
    var sl_header: StatisticsScrollView
) : RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * The index is type minus one, so type 1 maps to the first entry and type 13 to the last.
     */
    val titles = mutableListOf("项目备案", "可行性研究报告审批", "初步设计审批",
            "风险评估", "选址意见用地预审", "国有建设用地供应",
            "用地规划许可", "工程规划许可", "不动产登记证",
            "环评备案", "环评报告审批",
            "财政投资评审", "建筑工程施工许可")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(mContext, R.layout.item_work_statistics_layout, null)
        // Each row's scroll view follows the horizontal scrolling of the header.
        sl_header.addOnScrollChangedListener(
            OnScrollChangedListenerImp(
                view.findViewById<StatisticsScrollView>(
                    R.id.sl_view
                )
            )
        )
        return WorkStatisticsViewHolder(view)
    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as WorkStatisticsViewHolder).setData(mData[position])
    }

    class OnScrollChangedListenerImp(var mScrollViewArg: StatisticsScrollView) :
        StatisticsScrollView.OnScrollChangedListener {
        /**
         * Copies the header's new offsets onto this row's scroll view, so both show the same
         * columns.
         */
        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            mScrollViewArg.smoothScrollTo(l, t)
        }
    }

    inner class WorkStatisticsViewHolder(var mView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(mView) {
        fun setData(bean: WorkStatisticsBean) {
            // A null type throws on the !! operator, and a type below 1 or above 13 throws an
            // index error; for example, type 0 gives index -1.
            mView.findViewById<TextView>(R.id.tv_work_name).text = titles[bean.type!! - 1]
            mView.findViewById<TextView>(R.id.tv_work_one).text = bean.deal_complete.toString()
            mView.findViewById<TextView>(R.id.tv_work_two).text = bean.deal_un_complete.toString()
            mView.findViewById<TextView>(R.id.tv_work_three).text = bean.dealing.toString()
            mView.findViewById<TextView>(R.id.tv_work_four).text = bean.no_need.toString()
        }
    }
}
