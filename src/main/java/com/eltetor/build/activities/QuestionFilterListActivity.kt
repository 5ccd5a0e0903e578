/*
 * Shows question records filtered by values passed in the launching intent, and lets each row
 * toggle its fixed state. On start it reads the time range, project and a show-all flag, asks
 * ApiViewModel for matching records, and shows loading until the list arrives. A row toggle comes
 * back through onFixedListener, which saves the row index in currentPosition before calling
 * updateQuestion, so the response observer knows which row to patch.
 */
package com.eltetor.build.activities

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.QuestionAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetProblemBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.utils.toast
import com.eltetor.build.views.MediaGridInset
import kotlinx.android.synthetic.main.activity_public_filter_layout.*
import kotlinx.android.synthetic.main.public_title_layout.*

class QuestionFilterListActivity : BaseActivity(),QuestionAdapter.OnDealProListener {


    // Scoped to this activity, so the observers set up in initViewModel get the LiveData that the
    // query and update calls feed.
    private val mViewModel : ApiViewModel by lazy { ViewModelProvider(this).get(ApiViewModel::class.java) }

    // Only one pending update is tracked, so a second toggle before the first response arrives
    // overwrites this index.
    var currentPosition = -1

    // Starts empty and is replaced whole when questionRecordList emits; passing this activity as
    // listener routes row toggles to onFixedListener.
    private val mQuestionAdapter : QuestionAdapter by lazy { QuestionAdapter(mContext, mutableListOf(), 0,this) }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_public_filter_layout
    }

    private var isShowAll : Boolean = true

    override fun afterView() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_title_content.text = "问题列表"
        tv_desc.text = intent.getStringExtra(Constant.FILTER_VALUE)
        initRv()
        initViewModel()

        val filterTimeRange = intent.getStringExtra(Constant.FILTER_TIME)
        val filterSelectPro = intent.getStringExtra(Constant.FILTER_PROJECT)
        // An absent extra counts as true, which selects the "newfound" query; false selects
        // "notfix".
        isShowAll = intent.getBooleanExtra(Constant.FILTER_FIXED,true)

        if (isShowAll){
            mViewModel.queryQuestionRecord(filterTimeRange,filterSelectPro,"newfound",null)
        }else{
            mViewModel.queryQuestionRecord(filterTimeRange,filterSelectPro ,"notfix",null)
        }
        showBaseLoading()
    }

    private fun initRv(){
        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.addItemDecoration(MediaGridInset(1, ScreenUtils.dip2px(mContext, 16F),false,true))
        rv_list.adapter = mQuestionAdapter

    }

    private fun initViewModel(){
        mViewModel.updateQuesResp.observe(this, Observer {resp ->
            hideBaseLoading()
            // On success only the row's fixed flag is taken from the response; on failure the row
            // is still refreshed, so it is redrawn from its unchanged data.
            if (resp.isSuccess) {
                mQuestionAdapter.mData[currentPosition].fixed = resp.fixed
            } else {
                toast(resp.errorMsg)
            }
            mQuestionAdapter.notifyItemChanged(currentPosition)
        })

        mViewModel.questionRecordList.observe(this,Observer{ data ->
            hideBaseLoading()
            // The list is swapped rather than merged, hence the full dataset refresh.
            mQuestionAdapter.mData = data
            mQuestionAdapter.notifyDataSetChanged()
        })
    }

    override fun onFixedListener(position: Int, bean: NetProblemBean, isChecked: Boolean) {
        currentPosition = position
        showBaseLoading()
        // A missing id or order is sent as an empty string.
        mViewModel.updateQuestion(bean.id ?:"",bean.order ?:"",isChecked)
    }
}
