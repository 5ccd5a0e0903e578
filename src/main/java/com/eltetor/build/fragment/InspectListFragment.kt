/*
 * Shows the inspection records in a vertical list and lets the user filter them by project name.
 * Records arrive through the view model's inspectorRecordList LiveData, and a query is sent on
 * every resume and whenever an InspectRefreshEvent is posted on the EventBus. Each delivery
 * replaces the cached list, shows it unfiltered and clears the search box. Search never calls the
 * network: it maps each cached record's project id to a name through Constant.netProjects and
 * keeps the records whose name contains the typed text.
 */
package com.eltetor.build.fragment

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.BaseActivity
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.adapter.InspectAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.event.InspectRefreshEvent
import com.eltetor.build.entities.netbean.NetInspectorRecord
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.MediaGridInset
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 巡检记录
 * */
class InspectListFragment : BaseFragment() {

    override fun createView(): Int {
        return R.layout.fragment_child_inspect_list_layout;
    }

    override fun createTitle(): Int {
        return 0;
    }

    private val mAdapter by lazy {
        InspectAdapter(mContext, ArrayList())
    }

    private val mViewModel by lazy {
        ViewModelProvider(this).get(ApiViewModel::class.java)
    }

    /**
     * Full, unfiltered result of the last query; doSearch always filters from this list, so one
     * search never narrows the next.
     */
    private var mInsData: List<NetInspectorRecord> = ArrayList()

    override fun afterView() {
        EventBus.getDefault().register(this)
        initRv();
        initViewModel()
        requireView().findViewById<TextView>(R.id.tv_search)
                .setOnClickListener {
                    val content = requireView().findViewById<EditText>(R.id.et_search_input).text.toString()
                    doSearch(content)
                }
    }

    private fun doSearch(content: String) {
        (mContext as BaseActivity).hideInput(requireView().findViewById<EditText>(R.id.et_search_input))
        // An empty query puts the whole cached list back instead of filtering it.
        if (TextUtils.isEmpty(content)) {
            mAdapter.mData = mInsData
        } else {
            val mData = ArrayList<NetInspectorRecord>()
            for (item in mInsData) {
                // Records with a null or unknown project id get "" and so match no non-empty
                // query; contains is case-sensitive, so "Park" matches "North Park" but "park"
                // does not.
                val project = getProjectName(item.project?.id)
                if (project.contains(content)) {
                    mData.add(item)
                }
            }
            mAdapter.mData = mData
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Linear scan where the first project with an equal id wins; a matching project with a null
     * name also yields "".
     */
    private fun getProjectName(id: String?): String {
        for (item in Constant.netProjects) {
            if (item.id == id) {
                return item.name ?: ""
            }
        }
        return ""
    }

    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rv_inspect_layout)
                .layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rv_inspect_layout)
                .addItemDecoration(
                        MediaGridInset(1, ScreenUtils.dip2px(mContext, 16f), false, true)
                )
        requireView().findViewById<RecyclerView>(R.id.rv_inspect_layout)
                .adapter = mAdapter
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume means returning from another screen shows fresh records.
        mViewModel.queryInspectorRecord(null, null)
    }

    private fun initViewModel() {
        mViewModel.inspectorRecordList.observe(viewLifecycleOwner, {
            // The new list is shown unfiltered, so the old search text is cleared to match it.
            requireView().findViewById<EditText>(R.id.et_search_input).setText("")
            mInsData = it
            mAdapter.mData = mInsData
            mAdapter.notifyDataSetChanged()
        })
    }

    /**
     * 刷新数据
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InspectRefreshEvent) {
        // MAIN thread mode delivers the event on the main thread, like the resume query.
        mViewModel.queryInspectorRecord(null, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in afterView, so the subscription lasts only as long as the
        // view.
        EventBus.getDefault().unregister(this)
    }
}
