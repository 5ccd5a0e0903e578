/*
 * Shows one page per NetCardStagePlan in a ViewPager, each page listing project counts for seven
 * states. instantiateItem inflates a page, and initView fills its seven counters and attaches a
 * click handler to each one. Tapping a counter whose count is above zero does two things. It
 * stores that state's project list in the shared Constant.filterProject field. It then opens
 * ProjectFilterListActivity with a text built from the state label, the listener's time and the
 * plan name. The OnTimeListener is asked for that time at tap time, so the host should keep it
 * current.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.eltetor.build.R
import com.eltetor.build.activities.ProjectFilterListActivity
import com.eltetor.build.entities.netbean.NetCardStagePlan
import com.eltetor.build.utils.Constant

/**
 * data is read by position in getCount and on every page build, so after replacing it call
 * notifyDataSetChanged.
 */
class StatePagerAdapter(var mContext: Context, var data: List<NetCardStagePlan>, var mListener: OnTimeListener) :
        PagerAdapter() {

    override fun getCount() = data.size
    /**
     * The key object returned by instantiateItem is the page view itself, so equality of view and
     * key is the whole match test.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj
    // POSITION_NONE makes notifyDataSetChanged rebuild the pages already built from the new data.
    override fun getItemPosition(obj: Any) = POSITION_NONE
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * The layout is inflated without a parent, so full-width, wrap-height layout params are set by
     * hand before the view is added. The view is then returned as this page's key, which
     * destroyItem later removes.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val mView = View.inflate(mContext, R.layout.item_state_count_layout, null)
        mView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView(mView, data[position])
        container.addView(mView)
        return mView
    }

    /**
     * Each counter shows the nonpatched count of its state, or "0" when any link in the chain is
     * null. For example, a plan whose delayed field is null shows "0" in that counter.
     */
    private fun initView(mView: View, bean: NetCardStagePlan) {
        mView.findViewById<TextView>(R.id.tv_name).text = bean.name ?: ""
        mView.findViewById<TextView>(R.id.tv_state_all).text = "${bean.all?.count?.project?.nonpatched ?: "0"}"
        mView.findViewById<TextView>(R.id.tv_state_new_build).text = "${bean.newcreate?.count?.project?.nonpatched ?: "0"}"
        mView.findViewById<TextView>(R.id.tv_state_continue).text = "${bean.continous?.count?.project?.nonpatched ?: "0"}"
        mView.findViewById<TextView>(R.id.tv_state_ongoing).text = "${bean.ongoing?.count?.project?.nonpatched ?: "0"}"
        mView.findViewById<TextView>(R.id.tv_state_delaying).text = "${bean.delaying?.count?.project?.nonpatched ?: "0"}"
        mView.findViewById<TextView>(R.id.tv_state_delayed).text = "${bean.delayed?.count?.project?.nonpatched ?: "0"}"
        mView.findViewById<TextView>(R.id.tv_state_finish).text = "${bean.finished?.count?.project?.nonpatched ?: "0"}"

        // The Elvis operator binds tighter than the comparison, so a null count is treated as 0
        // and the tap does nothing. Only a count above 0 opens the list.
        mView.findViewById<TextView>(R.id.tv_state_all).setOnClickListener {
            if (bean.all?.count?.project?.nonpatched ?: 0 > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                // The description joins, on separate lines, a fixed heading, the listener's time
                // with the year mark, the state label with a project total, and the plan name. The
                // total comes from the size of the state's project list, not the nonpatched count,
                // and is "0" when that list is null.
                intent.putExtra(Constant.FILTER_VALUE, "各类别项目数量情况(按状态)\n" + mListener.getTime() + "年\n全部" + (bean.all?.project?.size
                        ?: "0") + "个项目\n" + (bean.name ?: ""))
                // The project list goes through this shared static field, not the intent, and is
                // set before startActivity. A null list becomes an empty ArrayList.
                Constant.filterProject = bean.all?.project ?: ArrayList()
                mContext.startActivity(intent)
            }
        }
        // The other six handlers repeat the same steps, differing only in the state field they
        // read and the label they write.
        mView.findViewById<TextView>(R.id.tv_state_new_build).setOnClickListener {
            if (bean.newcreate?.count?.project?.nonpatched ?: 0 > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(Constant.FILTER_VALUE, "各类别项目数量情况(按状态)\n" + mListener.getTime() + "年\n新建" + (bean.newcreate?.project?.size
                        ?: "0") + "个项目\n" + (bean.name ?: ""))
                Constant.filterProject = bean.newcreate?.project ?: ArrayList()
                mContext.startActivity(intent)
            }
        }
        mView.findViewById<TextView>(R.id.tv_state_continue).setOnClickListener {
            if (bean.continous?.count?.project?.nonpatched ?: 0 > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(Constant.FILTER_VALUE, "各类别项目数量情况(按状态)\n" + mListener.getTime() + "年\n续建" + (bean.continous?.project?.size
                        ?: "0") + "个项目\n" + (bean.name ?: ""))
                Constant.filterProject = bean.continous?.project ?: ArrayList()
                mContext.startActivity(intent)
            }
        }
        mView.findViewById<TextView>(R.id.tv_state_ongoing).setOnClickListener {
            if (bean.ongoing?.count?.project?.nonpatched ?: 0 > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(Constant.FILTER_VALUE, "各类别项目数量情况(按状态)\n" + mListener.getTime() + "年\n进行中" + (bean.ongoing?.project?.size
                        ?: "0") + "个项目\n" + (bean.name ?: ""))
                Constant.filterProject = bean.ongoing?.project ?: ArrayList()
                mContext.startActivity(intent)
            }
        }
        mView.findViewById<TextView>(R.id.tv_state_delaying).setOnClickListener {
            if (bean.delaying?.count?.project?.nonpatched ?: 0 > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(Constant.FILTER_VALUE, "各类别项目数量情况(按状态)\n" + mListener.getTime() + "年\n延期进行" + (bean.delaying?.project?.size
                        ?: "0") + "个项目\n" + (bean.name ?: ""))
                Constant.filterProject = bean.delaying?.project ?: ArrayList()
                mContext.startActivity(intent)
            }
        }
        mView.findViewById<TextView>(R.id.tv_state_delayed).setOnClickListener {
            if (bean.delayed?.count?.project?.nonpatched ?: 0 > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(Constant.FILTER_VALUE, "各类别项目数量情况(按状态)\n" + mListener.getTime() + "年\n延期完成" + (bean.delayed?.project?.size
                        ?: "0") + "个项目\n" + (bean.name ?: ""))
                Constant.filterProject = bean.delayed?.project ?: ArrayList()
                mContext.startActivity(intent)
            }
        }
        mView.findViewById<TextView>(R.id.tv_state_finish).setOnClickListener {
            if (bean.finished?.count?.project?.nonpatched ?: 0 > 0) {
                val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                intent.putExtra(Constant.FILTER_VALUE, "各类别项目数量情况(按状态)\n" + mListener.getTime() + "年\n完成" + (bean.finished?.project?.size
                        ?: "0") + "个项目\n" + (bean.name ?: ""))
                Constant.filterProject = bean.finished?.project ?: ArrayList()
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * Implemented by the host to supply the time text placed in the description. It is queried on
     * each tap, not when the page is built.
     */
    interface OnTimeListener {
        fun getTime(): String
    }

}
