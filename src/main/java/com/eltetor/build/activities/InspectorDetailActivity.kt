/*
 * Shows the members of one inspection team, grouped under three headings whose titles come from
 * config keys. The list first shows the headings with no people. It then asks the shared
 * ApiViewModel for the team whose id came in the intent. When the observed response succeeds, it
 * shows the first inspector's name and rebuilds the three groups from that inspector; when it
 * fails, it shows the error message as a toast.
 */
package com.eltetor.build.activities

import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.PeopleDetailAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetTeamPeople
import com.eltetor.build.entities.resp.TeamPeopleResp
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.utils.toast
import com.eltetor.build.utils.Utils
import com.eltetor.build.views.MediaGridInset

/**
 * @Description:    巡查人员详情
 */
class InspectorDetailActivity : BaseActivity() {

    /**
     * Built lazily the first time initRv attaches it. It starts with the heading-only groups from
     * getDefaultData, so the titles appear before any response arrives.
     */
    private val mAdapter: PeopleDetailAdapter by lazy {
        PeopleDetailAdapter(mContext, getDefaultData())
    }
    private val mViewModel: ApiViewModel by lazy {
        ViewModelProvider(this).get(ApiViewModel::class.java)
    }
    /**
     * Null when the intent carries no "id" extra. It is still passed to the request unchanged.
     */
    private var inspectorId: String? = null

    override fun afterView() {
        initTitle()
        initRv()
        inspectorId = intent.getStringExtra("id")
        // The first argument is always null here; only the inspector id is supplied.
        mViewModel.getTeamMember(null, inspectorId)
        mViewModel.teamMemberResp.observe(this, Observer {
            if (it.isSuccess) {
                // The size check guards the [0] index. With a null or empty inspector list the
                // name label keeps its layout text, and buildData still runs.
                if ((it.inspector?.size ?: 0) > 0) {
                    findViewById<TextView>(R.id.tv_the_name).text = it.inspector!![0].name
                }
                buildData(it)
            } else {
                toast(it.errorMsg)
            }
        })
    }

    private fun initTitle() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        // The title text is looked up by the "project.inspector" config key rather than set as a
        // literal.
        findViewById<TextView>(R.id.tv_title_content).text = Utils.getConfigValueByKey(mContext, "project.inspector")
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv_inspector_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_inspector_list).adapter = mAdapter
        // The 8f value goes through ScreenUtils.dip2px before being handed to the item decoration.
        findViewById<RecyclerView>(R.id.rv_inspector_list).addItemDecoration(MediaGridInset(1, ScreenUtils.dip2px(mContext, 8f), false, true))
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_inspector_people_layout
    }

    /**
     * Uses the same three keys in the same order as buildData, so positions stay stable when real
     * data replaces these rows.
     */
    private fun getDefaultData(): MutableList<NetTeamPeople> {
        val result = ArrayList<NetTeamPeople>()
        val data1 = NetTeamPeople()
        data1.name = Utils.getConfigValueByKey(mContext, "inspector.kpileader")
        result.add(data1)

        val data2 = NetTeamPeople()
        data2.name = Utils.getConfigValueByKey(mContext, "inspector.kpimembers")
        result.add(data2)

        val data3 = NetTeamPeople()
        data3.name = Utils.getConfigValueByKey(mContext, "inspector.cdtorleader")
        result.add(data3)
        return result
    }

    /**
     * Only inspector[0] is read, and any later entries are ignored. The leader and coordinator
     * groups hold at most one person each, while the member group holds one entry per kpimembers
     * item. Null name, mobile, email or department fields become empty strings. For example, a
     * response with kpileader set, two kpimembers and no cdtorleader gives groups of sizes 1, 2
     * and 0.
     */
    private fun buildData(bean: TeamPeopleResp) {
        val result = ArrayList<NetTeamPeople>()
        val data1 = NetTeamPeople()
        data1.name = Utils.getConfigValueByKey(mContext, "inspector.kpileader")
        if ((bean.inspector?.size ?: 0) > 0) {
            val item = bean.inspector!![0].kpileader
            item?.let {
                data1.value.add(NetTeamPeople.PeopleInfo(
                        it.name ?: "",
                        it.mobile ?: "",
                        it.email ?: "",
                        it.dept?.name ?: ""
                ))
            }
        }
        result.add(data1)

        val data2 = NetTeamPeople()
        data2.name = Utils.getConfigValueByKey(mContext, "inspector.kpimembers")
        if ((bean.inspector?.size ?: 0) > 0) {
            bean.inspector!![0].kpimembers?.forEach {
                data2.value.add(NetTeamPeople.PeopleInfo(
                        it.name ?: "",
                        it.mobile ?: "",
                        it.email ?: "",
                        it.dept?.name ?: ""
                ))
            }
        }
        result.add(data2)

        val data3 = NetTeamPeople()
        data3.name = Utils.getConfigValueByKey(mContext, "inspector.cdtorleader")
        if ((bean.inspector?.size ?: 0) > 0) {
            val item = bean.inspector!![0].cdtorleader
            item?.let {
                data3.value.add(NetTeamPeople.PeopleInfo(
                        it.name ?: "",
                        it.mobile ?: "",
                        it.email ?: "",
                        it.dept?.name ?: ""
                ))
            }
        }
        result.add(data3)

        // The whole list is replaced, so a full refresh is issued rather than item-level change
        // calls.
        mAdapter.mData = result
        mAdapter.notifyDataSetChanged()
    }


}
