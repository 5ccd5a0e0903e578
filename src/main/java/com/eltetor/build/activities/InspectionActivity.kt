/*
 * Lists inspection records stored locally in preferences as JSON strings, rather than fetched from
 * the network. The list is rebuilt in onResume, so records saved in BuildInspectActivity show up
 * when the user returns to this screen. The record button is shown only for one user type, and
 * doInspect opens the editor for a new record.
 */
package com.eltetor.build.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.InspectAdapter
import com.eltetor.build.entities.netbean.NetInspectorRecord
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.PreferenceUtil
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.MediaGridInset

import kotlinx.android.synthetic.main.activity_record_layout.*
import kotlinx.android.synthetic.main.public_title_layout.*

class InspectionActivity: BaseActivity() {

    // Its list is cleared and refilled in place by onResume, never replaced.
    private val mAdapter by lazy {
        InspectAdapter(
            mContext,
            mutableListOf()
        )
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_record_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun afterView() {
        ll_back.setOnClickListener {
            finish()
        }
        tv_title_content.text = "稽查记录"

        initValue()
    }

    private fun initValue() {
        rv_inspect_list.layoutManager = LinearLayoutManager(mContext)
        rv_inspect_list.addItemDecoration(
            MediaGridInset(
                1,
                ScreenUtils.dip2px(mContext, 16f),
                false,
                true
            )
        )
        rv_inspect_list.adapter = mAdapter

        // Only a currentUser of exactly 1 sees the record button; any other value hides it with
        // GONE, so it takes no layout space.
        if (Constant.currentUser == 1){
            do_record.visibility = View.VISIBLE
        } else {
            do_record.visibility = View.GONE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        (mAdapter.mData as MutableList).clear()
        // Each stored entry is parsed as the record the list shows and added to it
        val str = PreferenceUtil.getSetString(Constant.INSPECT_INFO)
        // When nothing is stored, str is null, the loop is skipped and the list stays empty after
        // the clear.
        str?.forEach {
            val bean = GsonUtil.fromJson(it, NetInspectorRecord::class.java)
            (mAdapter.mData as MutableList).add(bean)
        }
        // A full redraw is needed because the list was cleared and rebuilt. It also removes stale
        // rows when the stored set is now empty.
        mAdapter.notifyDataSetChanged()
    }

    // Public with a single View parameter, the signature that an XML onClick attribute requires.
    fun doInspect(view: View) {
        startActivity(
            Intent(
                mContext,
                BuildInspectActivity::class.java
            )
        )
    }
}
