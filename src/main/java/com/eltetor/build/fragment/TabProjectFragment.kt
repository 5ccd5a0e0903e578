/*
 * Shows the project list from Constant.netProjects in a vertical RecyclerView and filters it by
 * name when the search text view is tapped. The filter builds a new list and hands it to the
 * adapter, so Constant.netProjects itself is never changed. A ProjectRefreshEvent posted on
 * EventBus reloads the full list and clears the search box. The fragment registers with the bus
 * after its view is built and unregisters in onDestroyView, so events are handled only while a
 * view exists.
 */
package com.eltetor.build.fragment

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.BaseActivity
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.adapter.ProjectAdapter
import com.eltetor.build.entities.event.ProjectRefreshEvent
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.MediaGridInset

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TabProjectFragment : BaseFragment() {
    /**
     * Lazy so that mContext is read on first use in initRv rather than at construction, and the
     * adapter starts with an empty list that initRv replaces.
     */
    private val mAdapter: ProjectAdapter by lazy { ProjectAdapter(mutableListOf(), mContext) }
    override fun createView(): Int {
        return R.layout.tab_project_fragment_layout
    }

    override fun afterView() {
        initRv()
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val searchInput = requireView().findViewById<EditText>(R.id.et_search_input)
            doSearch(searchInput.text.toString())
        }
        // Registration must come after the view exists because onEvent calls requireView, which
        // throws when there is no view.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(refreshEvent: ProjectRefreshEvent) {
        // This drops any active filter, and the search box is cleared to match.
        mAdapter.projects = Constant.netProjects
        mAdapter.notifyDataSetChanged()
        requireView().findViewById<EditText>(R.id.et_search_input).setText("")
    }

    override fun createTitle(): Int {
        return 0
    }

    private fun doSearch(name: String) {
        (mContext as BaseActivity).hideInput(requireView().findViewById<EditText>(R.id.et_search_input))
        // An empty query restores the full list instead of filtering by "".
        if (TextUtils.isEmpty(name)) {
            mAdapter.projects = Constant.netProjects
        } else {
            val list = mutableListOf<NetProjectBean>()
            Constant.netProjects.forEach {
                // The match is a case-sensitive substring, so "Tower" matches "North Tower" but
                // not "tower". A project with a null name never matches, because ?.contains yields
                // null, which is not true.
                if (it.name?.contains(name) == true) {
                    list.add(it)
                }
            }
            mAdapter.projects = list
        }
        // The whole list is rebound because the replacement list can differ in any position.
        mAdapter.notifyDataSetChanged()
    }

    private fun initRv() {
        mAdapter.projects = Constant.netProjects
        requireView().findViewById<RecyclerView>(R.id.rv_project_layout).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rv_project_layout).addItemDecoration(
            MediaGridInset(
                1,
                ScreenUtils.dip2px(mContext, 8.0f),
                false,
                true
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_project_layout).adapter = mAdapter

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in afterView, so the bus does not deliver events to a
        // fragment whose view is gone.
        EventBus.getDefault().unregister(this)
    }
}
