/*
 * Shows one statistics row per SpStatisticsBean, each with its own StatisticsScrollView kept in
 * step with the header view sl_header. Every time a row view is created, a listener is added to
 * the header that smooth-scrolls that row to the header's offsets. Rows follow the header, but the
 * header does not follow a row. Listeners are added per created view, not per bind, and none are
 * ever removed.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.R
import com.eltetor.build.entities.SpStatisticsBean
import com.eltetor.build.views.StatisticsScrollView

class SpStatisticsAdapter(
    var mContext: Context,
    var mData: MutableList<SpStatisticsBean>,
    var sl_header: StatisticsScrollView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Indexed by bean.type minus one, so type 1 maps to the first name and type 12 to the last.
     */
    val titles = mutableListOf(
        "县发改局",
        "县自然资源局",
        "县财政局",
        "县政法委",
        "县水利局",
        "县住建局",
        "县气象局",
        "县林业局",
        "县生态环境局",
        "县应急管理局",
        "县行政审批局",
        "县卫建局"

    );

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mView = View.inflate(mContext, R.layout.item_sp_statistics_layout, null)
        val sl_view = mView.findViewById<StatisticsScrollView>(R.id.sl_view)
        // Registered once per created view; a recycled holder keeps its listener, so rebinding
        // adds no more.
        sl_header.addOnScrollChangedListener(
            OnScrollChangedListenerImp(
                sl_view
            )
        )
        return SpStatisticsViewHolder(mView)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as SpStatisticsViewHolder
        mHolder.setData(mData[position])
    }

    inner class SpStatisticsViewHolder(var mView: View) : RecyclerView.ViewHolder(mView) {
        fun setData(bean: SpStatisticsBean) {
            // A null type throws here, and a type outside 1 to 12 throws an index error.
            mView.findViewById<TextView>(R.id.tv_sp_name).text = titles[bean.type!! - 1]
            mView.findViewById<TextView>(R.id.tv_sp_one).text = "${bean.singleTotal}"
            mView.findViewById<TextView>(R.id.tv_sp_two).text = "${bean.approval_adopt}"
            mView.findViewById<TextView>(R.id.tv_sp_three).text = "${bean.approval_adopt_overdue}"
            mView.findViewById<TextView>(R.id.tv_sp_four).text = "${bean.approval_un_adopt}"
            mView.findViewById<TextView>(R.id.tv_sp_five).text = "${bean.approval_un_adopt_overdue}"
            // adoptPercent is printed as given with a percent sign appended; no rounding happens
            // here.
            mView.findViewById<TextView>(R.id.tv_sp_sex).text = "${bean.adoptPercent}%"
        }
    }

    /**
     * A nested class that holds only the row view it drives, with no reference to the adapter.
     */
    class OnScrollChangedListenerImp(var mScrollViewArg: StatisticsScrollView) :
        StatisticsScrollView.OnScrollChangedListener {

        /**
         * Only the new offsets are used; the old ones are ignored.
         */
        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            mScrollViewArg.smoothScrollTo(l, t)
        }
    }

}
