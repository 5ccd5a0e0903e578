/*
 * Shows a searchable list of deal work items loaded from a list query, and sends an update for an
 * item edited through the adapter's dialog. afterView registers with EventBus, sets up the
 * RecyclerView, starts the first query and observes both response LiveData. dealData flattens the
 * projects' work items into mWorkItem, and doSearch filters that list into the adapter. callback
 * sends an UpdateDealReq, and a successful update or a DealRefreshEvent repeats the same query.
 * The EventBus registration made in afterView is undone in onDestroyView.
 */
package com.eltetor.build.fragment

import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.eltetor.build.BaseActivity
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.adapter.DealAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.event.DealRefreshEvent
import com.eltetor.build.entities.netbean.NetDealWorkItem
import com.eltetor.build.entities.netbean.NetPeople
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.netbean.NetProjectType
import com.eltetor.build.entities.netbean.NetStagesBean
import com.eltetor.build.entities.netbean.NetWorkItem
import com.eltetor.build.entities.netbean.NetWorkSet
import com.eltetor.build.entities.req.UpdateDealReq
import com.eltetor.build.entities.resp.DealListResp
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.utils.TimeUtil
import com.eltetor.build.views.DealViewDialog
import com.eltetor.build.views.MediaGridInset
import kotlinx.android.synthetic.main.fragment_child_deal_list_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DealListFragment : BaseFragment(), DealViewDialog.DealDialogCallBack {

    /**
     * Starts empty; dealData and doSearch replace its data as a whole, and the fragment is passed
     * in as the dialog callback.
     */
    val mAdapter by lazy { DealAdapter(mContext, arrayListOf(), this@DealListFragment) }

    private val mViewModel by lazy { ViewModelProvider(this).get(ApiViewModel::class.java) }
    /**
     * Unfiltered result of the last successful query; searches filter this list rather than the
     * adapter's data, so each new search starts again from the full list.
     */
    private var mWorkItem: List<NetDealWorkItem> = arrayListOf()

    override fun createView(): Int {
        return R.layout.fragment_child_deal_list_layout
    }

    override fun createTitle(): Int {
        return 0
    }

    override fun afterView() {
        EventBus.getDefault().register(this)
        initRv()
        initViewModel()
        tv_search.setOnClickListener {
            val searchKey = et_search_input.text.toString()
            doSearch(searchKey)
        }
    }

    /**
     * An empty query restores the full list; otherwise an item is kept when its projectName
     * contains value, case-sensitively, so "ab" matches "Slab" but not "AB", and a null name never
     * matches.
     */
    private fun doSearch(value: String) {
        (mContext as BaseActivity).hideInput(et_search_input)
        if (TextUtils.isEmpty(value)) {
            mAdapter.mData = mWorkItem
        } else {
            val sList = mutableListOf<NetDealWorkItem>()
            for (item in mWorkItem) {
                val itemValue = item.projectName?:""
                if(itemValue.contains(value)) {
                    sList.add(item)
                }
            }
            mAdapter.mData = sList
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun initRv() {
        rv_deal_layout.layoutManager = LinearLayoutManager(mContext)
        rv_deal_layout.addItemDecoration(
            MediaGridInset(
                1,
                ScreenUtils.dip2px(mContext, 16f),
                false,
                true
            )
        )
        rv_deal_layout.adapter = mAdapter
    }

    private fun initViewModel() {
        // The first load asks only for items in the ongoing or delaying states, with both leading
        // arguments null.
        mViewModel.queryDealList(null, null, mutableListOf("ongoing", "delaying"))
        mViewModel.dealListResp.observe(viewLifecycleOwner) {
            // Every fresh list is unfiltered, so the box is cleared to match it; the loading hides
            // on failure too.
            et_search_input.setText("")
            (mContext as BaseActivity).hideBaseLoading()
            // On failure the list keeps showing its previous data.
            if (it.isSuccess) {
                dealData(it)
            }
        }
        mViewModel.updateDealResp.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                // A successful update reloads the list with the same status filter as the first
                // load, so the edited item shows its new state; that load hides the loading.
                mViewModel.queryDealList(null, null, mutableListOf("ongoing", "delaying"))
            } else {
                (mContext as BaseActivity).hideBaseLoading()
            }
        }
    }

    private fun dealData(resp: DealListResp) {
        val cList = arrayListOf<NetDealWorkItem>()
        // A null project list gives an empty list; two projects with 2 and 3 work items give 5
        // rows, each stamped with its project's id and name for search and update.
        resp.project?.forEach {
            it.workitem?.forEach { item ->
                item.projectId = it.id
                item.projectName = it.name
            }
            cList.addAll(it.workitem ?: arrayListOf())
        }
        mWorkItem = cList
        mAdapter.mData = cList
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The loading shown here is hidden by either branch of the update observer; the date is the
     * current time, the person is the logged-in user (null without login info), and reason and
     * result are fixed to "none".
     */
    override fun callback(item: NetDealWorkItem, mapValue: HashMap<String, Any>) {
        (mContext as BaseActivity).showBaseLoading()
        mViewModel.updateDeal(UpdateDealReq().also {
            it.date = TimeUtil.getTime(System.currentTimeMillis())
            it.people = NetPeople().also { people ->
                people.id = Constant.getLocalLoginInfo()?.id
            }
            it.project = NetProjectBean().also { project ->
                project.id = item.projectId
            }
            it.projecttype = NetProjectType().also { pt ->
                pt.id = item.projecttype
            }
            it.reason = "none"
            it.result = "none"
            it.stage = NetStagesBean().also { stage ->
                stage.id = item.stage
            }
            it.value = mapValue
            it.workitem = NetWorkItem().also { work ->
                work.id = item.id
            }
            it.workset = NetWorkSet().also { set ->
                set.id = item.workset
            }
        })
    }

    /**
     * Runs on the main thread and reloads with the same status filter as the first load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DealRefreshEvent) {
        mViewModel.queryDealList(null, null, mutableListOf("ongoing", "delaying"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the registration in afterView, so no events reach views that no longer exist.
        EventBus.getDefault().unregister(this)
    }
}
