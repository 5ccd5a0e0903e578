/*
 * A LinearLayout that inflates a pie layout holding a ViewPager and fills it through a
 * PiePagerAdapter, which starts with an empty list. Data comes from an ApiViewModel scoped to the
 * hosting HomeActivity. doRefresh sets the title, runs a query for one of four amount kinds with
 * status "all", and observes the matching result. notifyData reruns the same query with filters.
 * Its results reach the adapter only through an observer that doRefresh has registered for that
 * kind.
 */
package com.eltetor.build.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.eltetor.build.R
import com.eltetor.build.activities.HomeActivity
import com.eltetor.build.adapter.PiePagerAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetCardAmount

class PieTotalView : LinearLayout {

    /**
     * Read when each successful result arrives, so a listener set later still applies to later
     * results.
     */
    var mListener: OnTimeListener? = null

    /**
     * Supplies the time text passed to the adapter together with the stage name. Being a fun
     * interface, it can be given as a lambda.
     */
    fun interface OnTimeListener{
        fun onTime() : String
    }
    var mContext : Context = context
    val mAdapter : PiePagerAdapter
    /**
     * Lazy, so the cast runs on first use in notifyData or doRefresh. A host context that is not a
     * HomeActivity throws ClassCastException there.
     */
    private val mViewModel : ApiViewModel by lazy {
        ViewModelProvider(mContext as HomeActivity).get(ApiViewModel::class.java)
    }
    constructor(mContext: Context) : this(mContext, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0) {



    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr : Int) : super(context, attr, defStyleAttr){
        // The other two constructors delegate here, so mAdapter is always assigned before initView
        // uses it.
        mAdapter = PiePagerAdapter(mContext, ArrayList<NetCardAmount>())
        val contentView = View.inflate(mContext, R.layout.pie_layout_view, null)
        addView(contentView)
        initView()
    }

    private fun initView(){
        // Found only because contentView was added just before this call.
        val mPager = this.findViewById<ViewPager>(R.id.pie_pager)
        mPager.adapter = mAdapter
    }

    // type: 0 total plan, 1 total completion percent, 2 yearly plan, 3 yearly completion
    fun notifyData(year : String?, status : String?, constrstatus : String?, inspector : String?,  actor : String?,
                   plan : String?, type : Int){
        // A type outside 0..3 matches no branch and sends no query.
        when(type){
            0 -> mViewModel.queryCardByTotalAmount(year, status, constrstatus, inspector, actor, plan)
            1 -> mViewModel.queryCardByTotalAmountPercent(year, status, constrstatus, inspector, actor, plan)
            2 -> mViewModel.queryCardByYearAmount(year, status, constrstatus, inspector, actor, plan)
            3 -> mViewModel.queryCardByYearAmountPercent(year, status, constrstatus, inspector, actor, plan)
        }

    }

    fun doRefresh(type : Int){
        when(type){
            0 -> {
                val title = findViewById<TextView>(R.id.tv_title)
                title.text = "各类别项目数量情况(按计划总投资)"
                mViewModel.queryCardByTotalAmount(null, "all", null, null, null, null)
                // The observer is bound to the activity's lifecycle, so updates stop once that
                // lifecycle is destroyed.
                mViewModel.cardTotalAmount.observe(mContext as HomeActivity, Observer {
                    // Failed responses leave the adapter's current data and title unchanged.
                    if (it.isSuccess){
                        // A null plan becomes an empty list, so the pager ends up with no data to
                        // show rather than the previous entries.
                        mAdapter.data = it.plan?.let { it } ?: ArrayList<NetCardAmount>()
                        // Without a listener the time text is an empty string.
                        mAdapter.setStageName("各类别项目数量情况(按计划总投资)", mListener?.onTime() ?: "")
                        mAdapter.notifyDataSetChanged()
                    }
                })
            }
            1 -> {
                val title = findViewById<TextView>(R.id.tv_title)
                title.text = "各类别项目数量情况(按总完成投资占比)"
                mViewModel.queryCardByTotalAmountPercent(null, "all", null, null, null, null)
                mViewModel.cardTotalAmountPercent.observe(mContext as HomeActivity, Observer {
                    if (it.isSuccess){
                        mAdapter.data = it.plan?.let { it } ?: ArrayList<NetCardAmount>()
                        mAdapter.setStageName("各类别项目数量情况(按总完成投资占比)", mListener?.onTime() ?: "")
                        mAdapter.notifyDataSetChanged()
                    }
                })
            }
            2 -> {
                val title = findViewById<TextView>(R.id.tv_title)
                title.text = "各类别项目数量情况(按年度计划投资)"
                mViewModel.queryCardByYearAmount(null, "all", null, null, null, null)
                mViewModel.cardYearAmount.observe(mContext as HomeActivity, Observer {
                    if (it.isSuccess){
                        mAdapter.data = it.plan?.let { it } ?: ArrayList<NetCardAmount>()
                        mAdapter.setStageName("各类别项目数量情况(按年度计划投资)", mListener?.onTime() ?: "")
                        mAdapter.notifyDataSetChanged()
                    }
                })
            }
            3 -> {
                val title = findViewById<TextView>(R.id.tv_title)
                title.text = "各类别项目数量情况(按年度完成投资)"
                mViewModel.queryCardByYearAmountPercent(null, "all", null, null, null, null)
                mViewModel.cardYearAmountPercent.observe(mContext as HomeActivity, Observer {
                    if (it.isSuccess){
                        mAdapter.data = it.plan?.let { it } ?: ArrayList<NetCardAmount>()
                        mAdapter.setStageName("各类别项目数量情况(按年度完成投资)", mListener?.onTime() ?: "")
                        mAdapter.notifyDataSetChanged()
                    }
                })
            }
        }
    }

    /**
     * Same effect as assigning mListener directly.
     */
    fun setTimeListener(mListener : OnTimeListener){
        this.mListener = mListener
    }

}
