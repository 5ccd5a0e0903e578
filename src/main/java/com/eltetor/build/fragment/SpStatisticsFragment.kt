/*
 * Shows approval statistics: summary counts from Constant.spTotal and a horizontally scrolling
 * table built from Constant.spStatisticsList. The header scroll view passes its scroll changes to
 * the footer through a listener. Touches on the footer and on the list are forwarded to the
 * header, so all three parts move together.
 */
package com.eltetor.build.fragment

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.adapter.SpStatisticsAdapter
import com.eltetor.build.utils.Constant
import com.eltetor.build.views.StatisticsScrollView

class SpStatisticsFragment : BaseFragment() {

    /**
     * The adapter is handed the header scroll view, so it must not be read before the view exists;
     * initRv reads it first.
     */
    val mAdapter: SpStatisticsAdapter by lazy {
        SpStatisticsAdapter(
            mContext,
            Constant.spStatisticsList,
            findViewById<StatisticsScrollView>(R.id.sl_header)
        )
    }

    override fun createTitle(): Int {
        return 0
    }

    override fun createView(): Int {
        return R.layout.fragment_sp_statistics_layout
    }

    override fun afterView() {
        // If spTotal is null, the summary labels keep their layout defaults.
        Constant.spTotal?.run {
            findViewById<TextView>(R.id.tv_sp_one).text = singleTotal.toString()
            findViewById<TextView>(R.id.tv_sp_two).text = approval_adopt.toString()
            findViewById<TextView>(R.id.tv_sp_three).text = approval_adopt_overdue.toString()
            findViewById<TextView>(R.id.tv_sp_four).text = approval_un_adopt.toString()
            findViewById<TextView>(R.id.tv_sp_five).text = approval_un_adopt_overdue.toString()
            // A percent sign is appended, so an adoptPercent of 75 shows as "75%".
            findViewById<TextView>(R.id.tv_sp_sex).text = "$adoptPercent%"
        }
        initRv()
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv_sp_statistics).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_sp_statistics).adapter = mAdapter

        val sv_header = findViewById<StatisticsScrollView>(R.id.sl_header)
        val sv_foot = findViewById<StatisticsScrollView>(R.id.sl_footer)

        // Header scroll changes reach the footer through the adapter's listener class.
        sv_header.addOnScrollChangedListener(SpStatisticsAdapter.OnScrollChangedListenerImp(sv_foot))

        findViewById<StatisticsScrollView>(R.id.sl_footer).setOnTouchListener(MyTouchListener())
        findViewById<RecyclerView>(R.id.rv_sp_statistics).setOnTouchListener(MyTouchListener())
    }


    //将触摸事件同步给表头
    inner class MyTouchListener : View.OnTouchListener {
        /**
         * Passes each event to the header's onTouchEvent and returns false, so the touched view
         * still handles the event itself.
         */
        override fun onTouch(
            v: View,
            event: MotionEvent
        ): Boolean {
            findViewById<StatisticsScrollView>(R.id.sl_header).onTouchEvent(event)
            return false
        }
    }
}
