/*
 * Shows four work totals from Constant.workTotal and a horizontal RecyclerView of
 * Constant.workStatisticsList rows. The adapter is also given the header scroll view, sl_header. A
 * scroll-change listener built around the footer view, sl_footer, is attached to the header.
 * Touches on the footer and on the list are forwarded to the header as well. afterView fills the
 * totals first and then calls initRv, which creates the adapter.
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
import com.eltetor.build.adapter.WorkStatisticsAdapter
import com.eltetor.build.utils.Constant
import com.eltetor.build.views.StatisticsScrollView

class WorkStatisticsFragment : BaseFragment() {
    /**
     * Lazy because it calls requireView; it must not be accessed before the view exists, and its
     * first access is in initRv.
     */
    val mAdapter: WorkStatisticsAdapter by lazy {
        WorkStatisticsAdapter(
            mContext,
            Constant.workStatisticsList,
            requireView().findViewById(R.id.sl_header)
        )
    }
    override fun createView(): Int {
        return R.layout.fragment_work_statistics_layout
    }

    override fun createTitle(): Int {
        return 0
    }

    override fun afterView() {
        // When workTotal is null, the four text views keep whatever the layout gave them.
        Constant.workTotal?.apply {
            requireView().findViewById<TextView>(R.id.tv_work_one).text =
                deal_complete.toString()
            requireView().findViewById<TextView>(R.id.tv_work_two).text =
                deal_un_complete.toString()
            requireView().findViewById<TextView>(R.id.tv_work_three).text =
                dealing.toString()
            requireView().findViewById<TextView>(R.id.tv_work_four).text =
                no_need.toString()
        }
        initRv()
    }

    // Forwards touches to the header so it scrolls together with the touched view
    inner class MyTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            requireView().findViewById<StatisticsScrollView>(R.id.sl_header)
                .onTouchEvent(event)
            // Returning false leaves the event unconsumed, so the touched view still handles it
            // after the header gets a copy.
            return false
        }
    }
    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rv_work_statistics).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_work_statistics).adapter = mAdapter
        // The listener is given sl_footer and is registered on sl_header's scroll changes.
        requireView().findViewById<StatisticsScrollView>(R.id.sl_header).addOnScrollChangedListener(
            SpStatisticsAdapter.OnScrollChangedListenerImp(
                requireView().findViewById<StatisticsScrollView>(R.id.sl_footer)
            )
        )
        // The footer and the list each get their own MyTouchListener. Neither instance holds
        // state; both look up sl_header on every touch.
        requireView().findViewById<StatisticsScrollView>(R.id.sl_footer)
            .setOnTouchListener(MyTouchListener())
        requireView().findViewById<RecyclerView>(R.id.rv_work_statistics)
            .setOnTouchListener(MyTouchListener())

    }
}
