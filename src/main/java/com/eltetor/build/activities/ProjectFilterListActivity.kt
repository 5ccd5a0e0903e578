/*
 * Lists the projects picked by a filter, with the filter's text shown as a description. The shown
 * items are those in Constant.netProjects whose id matches an entry in Constant.filterProject.
 * Both lists are read once when the screen opens, so later changes to them are not reflected.
 */
package com.eltetor.build.activities

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.ProjectAdapter
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.MediaGridInset

/**
 * @Description:    筛选列表展示
 */
class ProjectFilterListActivity : BaseActivity() {

    private val mAdapter: ProjectAdapter by lazy {
        ProjectAdapter(arrayListOf<NetProjectBean>(), mContext)
    }

    override fun afterView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_content).text = "项目列表"
        // If the extra is missing, getStringExtra returns null and the TextView shows empty text.
        findViewById<TextView>(R.id.tv_desc).text = intent.getStringExtra(Constant.FILTER_VALUE)
        initRv()
    }

    /**
     * The outer loop sets the order. For example, filter ids [3, 1] against projects [1, 2, 3]
     * yield [3, 1]. A project id that appears twice in netProjects is added twice. The data is set
     * before the adapter is attached, so the first layout binds the filled list without a notify
     * call.
     */
    private fun initRv() {
        val temp = ArrayList<NetProjectBean>()
        for(one in Constant.filterProject){
            for (a in Constant.netProjects){
                if(one.id == a.id){
                    temp.add(a)
                }
            }
        }
        mAdapter.projects = temp
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(MediaGridInset(1, ScreenUtils.dip2px(mContext, 8f), false, true))
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_public_filter_layout
    }

}
