/*
 * Shows a filtered list of deal work items and lets the user submit an update for one of them.
 * afterView reads the project, stage and work-item filters from the intent, turns each present one
 * into a list, and asks the view model for the deal list. dealData flattens each response into one
 * list of work items for the adapter. The adapter is given this activity as its dialog callback,
 * so callback builds an UpdateDealReq, and a successful update reruns the same query with the
 * stored filters to refresh the list.
 */
package com.eltetor.build.activities

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.DealAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetDealWorkItem
import com.eltetor.build.entities.netbean.NetPeople
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.netbean.NetProjectType
import com.eltetor.build.entities.netbean.NetStagesBean
import com.eltetor.build.entities.netbean.NetWorkItem
import com.eltetor.build.entities.netbean.NetWorkSet
import com.eltetor.build.entities.req.UpdateDealReq
import com.eltetor.build.entities.resp.DealListResp
import com.eltetor.build.entities.resp.UpdateDealResp
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.utils.TimeUtil
import com.eltetor.build.views.DealViewDialog
import com.eltetor.build.views.MediaGridInset

class DealFilterListActivity : BaseActivity(),DealViewDialog.DealDialogCallBack {
    /**
     * Each filter stays null when its intent extra is absent, and that null is passed to
     * queryDealList unchanged.
     */
    var projectId:List<String>? = null
    var stageId:List<String>? = null
    var workItemList:List<String>? = null
    /**
     * Created lazily with an empty list; dealData later swaps in the real items by replacing
     * mData.
     */
    val mAdapter:DealAdapter by lazy {
        val list = mutableListOf<NetDealWorkItem>()
        DealAdapter(mContext,list,this)
    }
    private val mViewModel: ApiViewModel by lazy {
        ViewModelProvider(this).get(ApiViewModel::class.java)
    }

    override fun afterView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        var title = findViewById<TextView>(R.id.tv_title_content)
        title.setText("项目执行")
        initRv()
        var tvdesc = findViewById<TextView>(R.id.tv_desc)
        tvdesc.setText(intent?.getStringExtra(Constant.FILTER_VALUE)?:"")
        val stageidvalue = intent?.getStringExtra(Constant.FILTER_STAGE)
        val projectidvalue  = intent?.getStringExtra(Constant.FILTER_PROJECT)
        val workitemidvalue  = intent?.getStringExtra(Constant.FILTER_WORK_ITEM)
        if(null != stageidvalue){
            stageId = mutableListOf(stageidvalue)
        }
        if(projectidvalue != null){
            projectId = mutableListOf(projectidvalue)
        }
        if(workitemidvalue != null){
            // The value "all" expands to the two statuses "ongoing" and "delaying"; any other
            // value becomes a one-element list.
            if(workitemidvalue.equals("all")){
                workItemList = mutableListOf("ongoing","delaying")
            }else {
                workItemList = mutableListOf(workitemidvalue)
            }
        }
        // The loading indicator shown next is hidden by the dealListResp observer whether or not
        // the response succeeds.
        mViewModel.queryDealList(projectId,stageId,workItemList)
        showBaseLoading()
        initViewModel()
    }
    /**
     * Holds the latest flattened list, replaced as a whole on every successful list response.
     */
    private var mWorkItem:List<NetDealWorkItem> = mutableListOf()


    private fun initViewModel() {
        mViewModel.dealListResp.observe(
            this,
            object : Observer<DealListResp> {
                override fun onChanged(resp: DealListResp?) {
                    hideBaseLoading()
                    // Only a successful response refreshes the list; otherwise the items already
                    // shown stay as they were.
                    if (resp!!.isSuccess) {
                        dealData(resp!!)
                    }
                }

            }
        )
        mViewModel.updateDealResp.observe(
            this,
            object : Observer<UpdateDealResp>{  //Observer 这样的接口里面需要实现  onChanged() 这个方法     后面参数就是你要关心的是什么类型的数据返回值
                override fun onChanged(t: UpdateDealResp?) {
                    hideBaseLoading()
                    // The re-query reuses the filter fields set in afterView, so the refreshed
                    // list keeps the same filter; loading was already hidden above, so this reload
                    // shows no indicator.
                    if(t!!.isSuccess){
                        mViewModel.queryDealList(projectId,stageId,workItemList)
                    }
                }

            }
        )
    }

    /**
     * Merges every project's work items into one list and stamps each item with its parent
     * project's id and name, which callback later needs. For example, projects with 2 and 3 work
     * items give 5 rows, and the first 2 carry the first project's id. A null project list gives
     * an empty list, and a project with a null workitem adds nothing.
     */
    private fun dealData(resp: DealListResp) {
        var workItem = mutableListOf<NetDealWorkItem>()
        resp.project?.apply {
            for (project in this) {
                project.workitem?.apply {
                    for (work in this) {
                        work.projectId = project.id
                        work.projectName = project.name
                    }
                }
                workItem.addAll(project.workitem?: mutableListOf())
            }
        }
        mWorkItem = workItem
        mAdapter.mData = mWorkItem
        mAdapter.notifyDataSetChanged()
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            MediaGridInset(
                1,
                ScreenUtils.dip2px(mContext, 16f),
                false,
                true
            )
        )
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_public_filter_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    /**
     * Builds the update from the chosen item and the dialog's value map. Reason and result are
     * fixed at "none" and the date is the current time. The person id is null when no local login
     * info exists.
     */
    override fun callback(item: NetDealWorkItem,mapValue : java.util.HashMap<String,Any>) {
        showBaseLoading()
        mViewModel.updateDeal(UpdateDealReq().apply {
            date = TimeUtil.getTime(System.currentTimeMillis())
            people = NetPeople().apply {
                id = Constant.getLocalLoginInfo()?.id
            }
            project = NetProjectBean().apply {
                // projectId is only set on items that dealData has stamped.
                id = item.projectId
            }
            projecttype = NetProjectType().apply {
                id = item.projecttype
            }
            reason = "none"
            result = "none"
            stage = NetStagesBean().apply {
                id = item.stage
            }
            value = mapValue
            workitem = NetWorkItem().apply {
               id = item.id
            }
            workset = NetWorkSet().apply {
              id = item.workset
            }
        })
    }
}
