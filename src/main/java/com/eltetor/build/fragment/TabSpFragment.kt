/*
 * Shows Constant.projects in a vertical RecyclerView through an SPAdapter that is also given this
 * fragment's position. The position travels through the arguments Bundle and is read back only
 * when the adapter is first created.
 */
package com.eltetor.build.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.adapter.SPAdapter
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.MediaGridInset

/**
 * Fragments recreated by the system are built through the no-argument constructor; position is
 * kept in the arguments, so it survives that.
 */
class TabSpFragment() : BaseFragment() {
    constructor(position: Int) : this() {
        arguments = Bundle().apply { putInt("position", position) }
    }

    /**
     * Read from the arguments on every access. requireArguments throws if no arguments were set,
     * and a missing key yields 0.
     */
    val position: Int get() = requireArguments().getInt("position")

    /**
     * Lazy so that position and mContext are read on first use in initRv, after the arguments are
     * set and the fragment is attached.
     */
    private val mAdapter: SPAdapter by lazy { SPAdapter(mutableListOf(), mContext, position) }
    override fun createView(): Int {
        return R.layout.tab_sp_fragment_layout
    }

    override fun createTitle(): Int {
        return 0
    }

    override fun afterView() {
        initRv()
    }

    private fun initRv() {
        mAdapter.projects = Constant.projects
        requireView().findViewById<RecyclerView>(R.id.rv_sp_layout).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rv_sp_layout).addItemDecoration(
            MediaGridInset(
                1,
                ScreenUtils.dip2px(mContext, 8.0f),
                false,
                true
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_sp_layout).adapter = mAdapter
    }
}
