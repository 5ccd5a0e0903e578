/*
 * Shows a list of inspector records fetched through the shared API view model for the year and
 * project passed in the intent. afterView sets the header texts, prepares the list, registers the
 * observer and then starts the query with a loading indicator. When the view model publishes a
 * list, the observer hides the indicator and swaps the whole list into the adapter.
 */
package com.eltetor.build.activities

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.InspectAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetInspectorRecord
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.MediaGridInset

import kotlinx.android.synthetic.main.activity_public_filter_layout.*
import kotlinx.android.synthetic.main.public_title_layout.*

class InspectFilterListActivity: BaseActivity() {

    // Built on first access in initRv, with an empty list that the observer later replaces.
    private val mAdapter by lazy {
        InspectAdapter(mContext, mutableListOf())
    }

    // Scoped to this activity through ViewModelProvider, so the same instance survives
    // configuration changes.
    private val mViewModel by lazy {
        ViewModelProvider(this@InspectFilterListActivity).get(ApiViewModel::class.java)
    }

    // Holds the latest delivered list; the adapter is pointed at this same list object.
    private var mInsData = mutableListOf<NetInspectorRecord>()

    override fun getMainContentResId(): Int {
        return R.layout.activity_public_filter_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun afterView() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_title_content.text = "督查列表"
        tv_desc.text = intent.getStringExtra(Constant.FILTER_VALUE)
        initRv()
        initViewModel()
        // Either extra may be null if the caller did not set it, and it is passed to the query
        // unchanged.
        val year = intent.getStringExtra(Constant.FILTER_TIME)
        val project = intent.getStringExtra(Constant.FILTER_PROJECT)
        mViewModel.queryInspectorRecord(year, project)
        // The indicator stays up until the observer receives a list.
        showBaseLoading()
    }

    private fun initRv() {
        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.addItemDecoration(
            MediaGridInset(
                1,
                ScreenUtils.dip2px(mContext, 16f),
                false,
                true
            )
        )
        rv_list.adapter = mAdapter
    }

    private fun initViewModel() {
        mViewModel.inspectorRecordList.observe(
            this,
            Observer {
                hideBaseLoading()
                // Each delivery replaces the list rather than appending to it, so
                // notifyDataSetChanged redraws every row.
                mInsData = it as MutableList<NetInspectorRecord>
                mAdapter.mData = mInsData
                mAdapter.notifyDataSetChanged()
            }
        )
    }
}
