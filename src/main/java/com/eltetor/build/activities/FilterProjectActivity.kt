/*
 * Shows a "统计结果" (statistics result) list of projects. The "result" extra is parsed as a JSON list
 * of ProjectBean only to decide whether to show the empty image. The adapter's list is taken from
 * Constant.netProjects.
 */
package com.eltetor.build.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.ProjectAdapter
import com.eltetor.build.entities.ProjectBean
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.MediaGridInset
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class FilterProjectActivity:BaseActivity() {
    /**
     * A missing extra becomes an empty string; it is read lazily on first use in initRv.
     */
    private val result by lazy {
        intent.getStringExtra("result")?:""
    }
    private val mAdapter by lazy {
        val data = mutableListOf<NetProjectBean>()
        ProjectAdapter(data,mContext)
    }

    override fun afterView() {
        initRv()
        var title = findViewById<TextView>(R.id.tv_title_content)
        title.setText("统计结果")
    }

    private fun initRv() {
        // The TypeToken keeps the generic list type at runtime so Gson can build ProjectBean
        // elements.
        val type = object :TypeToken<List<ProjectBean>>(){}.type
        var data = Gson().fromJson<MutableList<ProjectBean>>(result,type)
        mAdapter.projects = Constant.netProjects
        findViewById<RecyclerView>(R.id.rv_collect).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_collect).addItemDecoration(
            MediaGridInset(
                1,
                ScreenUtils.dip2px(mContext, 8f),
                false,
                true
            )
        )
        findViewById<RecyclerView>(R.id.rv_collect).adapter = mAdapter
        // The empty image depends only on the parsed extra, not on netProjects. It is made visible
        // when that list is null or empty and is never hidden here.
        if(data.isNullOrEmpty()){
            findViewById<ImageView>(R.id.iv_empty).visibility =View.VISIBLE
        }
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_collect_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

}
