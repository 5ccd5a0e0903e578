/*
 * Lists saved filter searches as rows. setData labels each row by searchType and makes a tap
 * reopen the matching screen. It then builds one summary line from whichever filter fields were
 * set, and shows when the filter was made. The adapter only reads mDates and never changes it.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.R
import com.eltetor.build.activities.FilterProjectActivity
import com.eltetor.build.activities.StatisticsActivity
import com.eltetor.build.entities.SearchBean

class CollectAdapter(var mDates: List<SearchBean>, var mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A view inflated without a parent has no layout params, so they are set here to make each
        // row fill the width and wrap its height.
        var view = View.inflate(mContext, R.layout.item_search_layout, null)
        var lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.layoutParams = lp
        return CollectViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDates.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CollectViewHolder).setData(mDates.get(position))
    }

    inner class CollectViewHolder(var view: View) :
        RecyclerView.ViewHolder(view) {
        fun setData(bean: SearchBean) {
            // searchType 0 is a map filter and reopens FilterProjectActivity, passing the saved
            // "result" extra. Any other value is treated as a statistics filter.
            if (bean.searchType == 0) {
                view.findViewById<TextView>(R.id.search_name).text = "地图筛选"
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mContext.startActivity(
                            Intent(
                                mContext,
                                FilterProjectActivity::class.java
                            ).apply { putExtra("result", bean.result) })
                    }

                })
            } else {
                view.findViewById<TextView>(R.id.search_name).text = "统计筛选"
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // StatisticsActivity is started with no extras, so the saved filter values
                        // are not passed to it.
                        mContext.startActivity(
                            Intent(
                                mContext,
                                StatisticsActivity::class.java
                            )
                        )
                    }

                })
            }

            // Progress always leads the summary, for example "进度：50%" for 50. Each later part
            // starts with a comma.
            var buffer = StringBuffer("进度：" + bean.progress+"%")
            buffer.also {
                // Range rule, used for all three money pairs: both ends give "start-end", only an
                // end gives "小于end", only a start gives "大于start", and neither adds nothing. For
                // example, start "100" with an empty end gives ",总投资(万)：大于100".
                if (!TextUtils.isEmpty(bean.totalMoneyStart) && !TextUtils.isEmpty(bean.totalMoneyEnd)) {
                    it.append(",总投资(万)：${bean.totalMoneyStart}-${bean.totalMoneyEnd}")
                } else if (TextUtils.isEmpty(bean.totalMoneyStart) && !TextUtils.isEmpty(bean.totalMoneyEnd)) {
                    it.append(",总投资(万)：小于${bean.totalMoneyEnd}")
                } else if (!TextUtils.isEmpty(bean.totalMoneyStart) && TextUtils.isEmpty(bean.totalMoneyEnd)) {
                    it.append(",总投资(万)：大于${bean.totalMoneyStart}")
                }

                if (!TextUtils.isEmpty(bean.yearMoneyStart) && !TextUtils.isEmpty(bean.yearMoneyEnd)) {
                    it.append(",年度投资(万)：${bean.yearMoneyStart}-${bean.yearMoneyEnd}")
                } else if (TextUtils.isEmpty(bean.yearMoneyStart) && !TextUtils.isEmpty(bean.yearMoneyEnd)) {
                    it.append(",年度投资(万)：小于${bean.yearMoneyEnd}")
                } else if (!TextUtils.isEmpty(bean.yearMoneyStart) && TextUtils.isEmpty(bean.yearMoneyEnd)) {
                    it.append(",年度投资(万)：大于${bean.yearMoneyStart}")
                }

                if (!TextUtils.isEmpty(bean.completeMoneyStart) && !TextUtils.isEmpty(bean.completeMoneyEnd)) {
                    it.append(",已完成投资(万)：${bean.completeMoneyStart}-${bean.completeMoneyEnd}")
                } else if (TextUtils.isEmpty(bean.completeMoneyStart) && !TextUtils.isEmpty(bean.completeMoneyEnd)) {
                    it.append(",已完成投资(万)：小于${bean.completeMoneyEnd}")
                } else if (!TextUtils.isEmpty(bean.completeMoneyStart) && TextUtils.isEmpty(bean.completeMoneyEnd)) {
                    it.append(",已完成投资(万)：大于${bean.completeMoneyStart}")
                }
                // Each true flag adds a fixed label. False flags add nothing.
                if (bean.overdue) {
                    it.append(",过期未处理")
                }
                if (bean.problem) {
                    it.append(",有问题项目")
                }
                if (bean.completeProject) {
                    it.append(",已完成项目")
                }
                // "全部" means no restriction, so it is left out just like an empty value.
                if (!TextUtils.isEmpty(bean.planingName) && bean.planingName != "全部") {
                    it.append(",项目类型：${bean.planingName}")
                }

                if (!TextUtils.isEmpty(bean.header) && bean.header != "全部") {
                    it.append(",牵头项目组：${bean.header}")
                }
                if (!TextUtils.isEmpty(bean.actors) && bean.actors != "全部") {
                    it.append(",包抓项目组：${bean.actors}")
                }
                if (!TextUtils.isEmpty(bean.inspector) && bean.inspector != "全部") {
                    it.append(",督办项目组：${bean.inspector}")
                }
                // The date fields may still hold their prompt text when no date was chosen, so
                // that text is skipped.
                if (!TextUtils.isEmpty(bean.projectStartTime) && bean.projectStartTime != "选择项目立项时间") {
                    it.append(",项目立项时间：${bean.projectStartTime}")
                }
                if (!TextUtils.isEmpty(bean.projectEndTime) && bean.projectEndTime != "选择项目完成时间") {
                    it.append(",项目完成时间：${bean.projectEndTime}")
                }
            }
            // The StringBuffer is passed as a CharSequence, so its contents at this point are what
            // is shown.
            view.findViewById<TextView>(R.id.tv_search_value).text = buffer
            view.findViewById<TextView>(R.id.tv_search_time).text = "筛选时间：" + bean.dealTime
        }
    }

}
