/*
 * Opens a titled page with a back button and prepares a vertical list with 16f spacing between
 * items. The question records are taken lazily from the launching intent's parcelable list extra.
 */
package com.eltetor.build.activities

import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.entities.QuestionBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.views.MediaGridInset

/**
 * @Description:    问题汇总列表
 */
class QuestionActivity : BaseActivity() {
    /**
     * Lazy, so the extra is unparcelled only on first access. It is null when the intent has no
     * list under Constant.QUESTION_INFO.
     */
    private val mData: ArrayList<QuestionBean>? by lazy {
        intent.getParcelableArrayListExtra<QuestionBean>(Constant.QUESTION_INFO)
    }

    override fun afterView() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_content).text = "问题记录"
        initData()
    }

    /**
     * Only the layout manager and the item decoration are set here.
     */
    private fun initData() {
        findViewById<RecyclerView>(R.id.rv_question).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_question).addItemDecoration(MediaGridInset(1, ScreenUtils.dip2px(mContext, 16f), false, true))

    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_question_layout
    }

}
