/*
 * Loads the app's configuration lists, copies each response into shared Constant fields, and then
 * builds a five-tab bottom bar with one fragment per tab. Tabs are hidden when
 * Constant.getJurisdiction denies them. The first project response builds the tabs once, and
 * fragmentList and tabs share the fixed index order 0..4 that the click listeners and
 * updateFragment rely on. JumpEvents from EventBus are handled at once, or held in jumpEvent until
 * the tabs exist. HomeRefreshEvent reruns every query.
 */
package com.eltetor.build.activities

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.event.HomeRefreshEvent
import com.eltetor.build.entities.event.JumpEvent
import com.eltetor.build.entities.event.JumpProjectListEvent
import com.eltetor.build.entities.event.JumpSpEvent
import com.eltetor.build.entities.event.JumpWaitToEvent
import com.eltetor.build.entities.event.RefreshBean
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.fragment.DealFragment
import com.eltetor.build.fragment.FucFragment
import com.eltetor.build.fragment.MapFragment
import com.eltetor.build.fragment.MineFragment
import com.eltetor.build.fragment.ProjectFragment
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.toast
import com.eltetor.build.views.TabSwitchLayout
import kotlinx.android.synthetic.main.activity_home_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class HomeActivity :BaseActivity(){

    /**
     * Filled in step with tabs by initTab, so index i names the same tab in both lists. A
     * non-empty list means the tabs have been built.
     */
    private val fragmentList = ArrayList<Fragment>()
    private val tabs = ArrayList<TabSwitchLayout>()
    /**
     * Written by updateFragment with the index of the fragment now shown.
     */
    var currentIndex = 0
    /**
     * Holds a jump that arrived before the tabs existed, so initTab can replay it.
     */
    var jumpEvent: JumpEvent? = null

    private val mViewModel by lazy {
        ViewModelProvider(this)[ApiViewModel::class.java]
    }

    override fun afterView() {
        // Registering first lets a sticky JumpEvent arrive while fragmentList is still empty, so
        // it is stored in jumpEvent rather than handled.
        EventBus.getDefault().register(this)
        initListener()
        initViewModel()
    }

    private fun initViewModel() {
        doConfigRequest()

        mViewModel.projectResp.observe(this, {
            // Only the project result hides the loading shown by doConfigRequest, whatever the
            // other queries return.
            hideBaseLoading()
            if (it.isSuccess) {
                // 刷新首页数据
                Constant.netProjects.clear()
                it.projects.forEach { item ->
                    Constant.netProjects.add(item)
                    if (item.ispatched == true) {
                        Constant.netProjects.addAll(item.projects ?: ArrayList())
                    }
                }

                // After the first build, initTab returns early, so a refresh only refills Constant
                // and posts RefreshBean.
                initTab()
                // Posted after the list is rebuilt, so subscribers read the updated
                // Constant.netProjects.
                EventBus.getDefault().post(RefreshBean())
            } else {
               toast(it.errorMsg)
            }
        })

        mViewModel.actorResp.observe(this, {
            Constant.netActors = it
        })

        mViewModel.inspectorsResp.observe(this, {
            Constant.netInspectors = it
        })

        mViewModel.planResp.observe(this, {
            Constant.netPlans = it
        })

        mViewModel.peopleResp.observe(this, {
            Constant.netPeople = it
        })

        mViewModel.stagesResp.observe(this, {
            Constant.netStages = it
        })

        mViewModel.typeResp.observe(this, {
            Constant.netProjectTypes = it
        })

        mViewModel.workSetResp.observe(this, {
            Constant.netWorkSet = it
        })

        mViewModel.workItemResp.observe(this, {
            Constant.netWorkItem = it
        })

        mViewModel.checkPointResp.observe(this, {
            Constant.netCheckPoint = it
        })

        // 获取常用的项目集合
        mViewModel.usefulProject.observe(this, {
            Constant.netUseProjects = it
        })
    }

    private fun doConfigRequest() {
        mViewModel.queryProject()
        mViewModel.queryActor()
        mViewModel.queryInspectors()
        mViewModel.queryPlan()
        mViewModel.queryPeople()
        mViewModel.queryProjectType()
        mViewModel.queryStage()
        mViewModel.queryWorkItem()
        mViewModel.queryWorkSet()
        mViewModel.queryCheckPoint()
        mViewModel.queryUsefulProject()
        // Each call to this method shows the loading again, including a refresh from
        // HomeRefreshEvent.
        showBaseLoading()
    }

    private fun initTab() {
        // 只初始化一次
        if (fragmentList.isNotEmpty())
            return
        val transaction = supportFragmentManager.beginTransaction()
        // 默认选中第一个可见的标签
        var index = 0
        if (!Constant.getJurisdiction("home")) {
            tab_home_page.visibility = View.GONE
            index = 1
        }
        tab_home_page.initIcon(R.mipmap.tab_icon_home, R.mipmap.tab_icon_home_pre, "首页", R.color.main_color, R.color.black_99)
        tabs.add(tab_home_page)
        // Fragments are added even for hidden tabs, so the indices stay fixed and match the click
        // listeners.
        fragmentList.add(MapFragment())

        if (!Constant.getJurisdiction("plan")) {
            tab_home_product.visibility = View.GONE
            if (index == 1) index = 2
        }
        tab_home_product.initIcon(R.mipmap.tab_icon_project, R.mipmap.tab_icon_project_pre, "项目", R.color.main_color, R.color.black_99)
        tabs.add(tab_home_product)
        fragmentList.add(ProjectFragment())

        if (!Constant.getJurisdiction("audit")) {
            tab_fuc_page.visibility = View.GONE
            if (index == 2) index = 3
        }
        tab_fuc_page.initIcon(R.mipmap.tab_icon_sev, R.mipmap.tab_icon_sev_pre, "执行", R.color.main_color, R.color.black_99)
        tabs.add(tab_fuc_page)
        fragmentList.add(DealFragment())


        if (!Constant.getJurisdiction("supervise")) {
            tab_statistics_page.visibility = View.GONE
            if (index == 3) index = 4
        }
        tab_statistics_page.initIcon(R.mipmap.tab_icon_sev, R.mipmap.tab_icon_sev_pre, "督查", R.color.main_color, R.color.black_99)
        tabs.add(tab_statistics_page)
        fragmentList.add(FucFragment())

        tab_mine_page.initIcon(R.mipmap.tab_icon_me, R.mipmap.tab_icon_me_pre, "我的", R.color.main_color, R.color.black_99)
        tabs.add(tab_mine_page)
        fragmentList.add(MineFragment())

        for (fragment in fragmentList) {
            transaction.add(R.id.frame_layout, fragment)
        }
        // Allows the commit even after the state has been saved, since this runs from an
        // asynchronous response.
        transaction.commitAllowingStateLoss()
        // A second transaction hides all fragments and shows the chosen one.
        updateFragment(index)
        // Replays a jump that was held until the tabs were built.
        jumpEvent?.let { dealEvent(it) }
    }

    private fun initListener() {
        tab_home_page.setOnClickListener { updateFragment(0) }
        tab_home_product.setOnClickListener { updateFragment(1) }
        tab_fuc_page.setOnClickListener {
            updateFragment(2)
        }
        tab_statistics_page.setOnClickListener {
            updateFragment(3)
        }
        tab_mine_page.setOnClickListener { updateFragment(4) }
    }

    /**
     * Expects flag in 0..4 and initTab already run, because it indexes fragmentList and tabs
     * directly.
     */
    private fun updateFragment(flag: Int) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        transaction.show(fragmentList[flag])
        updateTab(flag)
        currentIndex = flag
        transaction.commitAllowingStateLoss()
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        for (fragment in fragmentList) {
            transaction.hide(fragment)
        }
    }

    private fun updateTab(index: Int) {
        for (tab in tabs) {
            tab.setCheckState(false)
        }
        // Clearing all tabs first leaves exactly one tab checked.
        tabs[index].setCheckState(true)
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_home_activity
    }

    override fun getToolBarResID(): Int {
        return 0
    }

    /**
     * Because the subscription is sticky, a JumpEvent posted before register() in afterView is
     * still delivered. It is taken at once when the tabs exist; otherwise it waits until initTab
     * runs, isNow or not. It is removed once taken, so a later HomeActivity does not take it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: JumpEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        if (fragmentList.isNotEmpty()) {
            dealEvent(event)
        } else {
            jumpEvent = event
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HomeRefreshEvent) {
        // Reruns every query. The project observer refreshes the shared lists and posts
        // RefreshBean but does not rebuild the tabs.
        doConfigRequest()
    }

    private fun dealEvent(event: JumpEvent) {
        // Paths must match exactly; any other path is ignored.
        when (event.path) {
            "navigate://projectList" -> {
                // 跳转项目列表
                if (tab_home_product.visibility == View.VISIBLE) {
                    EventBus.getDefault().postSticky(JumpProjectListEvent())
                    updateFragment(1)
                }
            }
            "navigate://projectDetail" -> {
                // 项目详情
                try {
                    // pID is read as a raw JSON value. A malformed params string or a missing pID
                    // throws JSONException, which the empty catch absorbs, so nothing happens.
                    val projectID = JSONObject(event.params).get("pID")
                    var project: NetProjectBean? = null
                    // Searches the flattened list, including child projects. The loop does not
                    // stop early, so the last match with an equal id wins; equality needs the same
                    // type as well as the same value.
                    Constant.netProjects.forEach {
                        if (it.id == projectID) {
                            project = it
                        }
                    }
                    // If no project matches, the jump does nothing and shows no message.
                    if (project != null) {
                        if (Constant.getJurisdiction("plan.project.projectdetails")) {
                            val intent = Intent(mContext, ProjectDetailActivity::class.java)
                            intent.putExtra("project", GsonUtil.toJson(project!!))
                            mContext.startActivity(intent)
                        } else {
                            toast("无权限查看详情")
                        }
                    }
                } catch (e: Exception) {

                }
            }
            "navigate://waitToDo" -> {
                // 跳转待办事项
                if (tab_fuc_page.visibility == View.VISIBLE) {
                    // Same pattern as the project list: act only when the tab is visible, then
                    // switch to index 2.
                    EventBus.getDefault().postSticky(JumpWaitToEvent())
                    updateFragment(2)
                }
            }
            "navigate://approveList" -> {
                // 跳转审批列表
                if (tab_statistics_page.visibility == View.VISIBLE) {
                    // Acts only when the supervise tab is visible; JumpSpEvent is posted sticky
                    // before switching to index 3.
                    EventBus.getDefault().postSticky(JumpSpEvent())
                    updateFragment(3)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in afterView.
        EventBus.getDefault().unregister(this)
    }
}
