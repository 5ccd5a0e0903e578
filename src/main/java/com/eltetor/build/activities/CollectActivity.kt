/*
 * Lists the user's collected entries, read from preferences as a set of JSON strings under
 * Constant.COLLECT_INFO and parsed into SearchBean objects for CollectAdapter. The list is loaded
 * once when the screen is set up, and an empty-state image is shown when nothing was stored.
 */
package com.eltetor.build.activities

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.CollectAdapter
import com.eltetor.build.entities.SearchBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.PreferenceUtil
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.MediaGridInset

class CollectActivity : BaseActivity() {


    /**
     * Starts empty; initRv fills mDates before the adapter is attached to the RecyclerView.
     */
    private val mAdapter by lazy {
        var list = ArrayList<SearchBean>()
        CollectAdapter(list, mContext)
    }

    override fun afterView() {
        initRv()
        initTitle()
    }

    private fun initTitle() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title_content).text = "我的收藏"
    }

    private fun initRv() {
        var list = arrayListOf<SearchBean>()
        // A null set leaves the list empty; each stored string is parsed separately with GsonUtil
        // into one SearchBean.
        PreferenceUtil.getSetString(Constant.COLLECT_INFO)?.let { it1 ->
            it1.forEach {
                list.add(GsonUtil.fromJson(it, SearchBean::class.java))
            }
        }
        // Set before the adapter is attached, so the first layout already draws the stored entries
        // without a notify call.
        mAdapter.mDates = list
        findViewById<RecyclerView>(R.id.rv_collect).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_collect).addItemDecoration(
            MediaGridInset(
                1,
                ScreenUtils.dip2px(mContext, 8F),
                false, true
            )
        )
        findViewById<RecyclerView>(R.id.rv_collect).adapter = mAdapter
        // iv_empty is only made visible here and is not hidden again, because the list is loaded
        // just this once.
        if (list.isEmpty()) {
            findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        }
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_collect_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

}
