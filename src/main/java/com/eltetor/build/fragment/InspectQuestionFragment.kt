/*
 * Shows the problem ledger, filters it by project name and lets the user switch each problem's
 * fixed state. Loading and search follow the same path: a query on every resume and on each
 * InspectRefreshEvent feeds questionRecordList, which replaces the cached list, shows it
 * unfiltered and clears the search box. A fixed-state toggle comes from the adapter into
 * onFixedListener, which stores the row position, shows a loading view and sends updateQuestion.
 * The updateQuesResp observer then hides the loading view and applies the returned fixed value to
 * that row. It shows the error message if the update failed, redraws the row and posts
 * InspectKbRefreshEvent.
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
import com.eltetor.build.adapter.QuestionAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.event.InspectKbRefreshEvent
import com.eltetor.build.entities.event.InspectRefreshEvent
import com.eltetor.build.entities.netbean.NetProblemBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.utils.toast
import com.eltetor.build.views.MediaGridInset
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 问题台账列表
 * */
class InspectQuestionFragment : BaseFragment(), QuestionAdapter.OnDealProListener {

    private val mViewModel by lazy {
        ViewModelProvider(this).get(ApiViewModel::class.java)
    }

    private val mQuestionAdapter by lazy {
        // Passing this as the OnDealProListener is what routes the adapter's toggle callbacks to
        // onFixedListener.
        QuestionAdapter(mContext, ArrayList(), 0, this)
    }

    /**
     * Full result of the last query; doSearch builds its filtered list from this.
     */
    private var mQuesList: List<NetProblemBean> = ArrayList()

    override fun createTitle(): Int {
        return 0;
    }

    override fun createView(): Int {
        return R.layout.fragment_child_inspect_question_layout;
    }

    override fun afterView() {
        EventBus.getDefault().register(this)
        initRv()
        initViewModel()
        requireView().findViewById<TextView>(R.id.tv_search)
                .setOnClickListener {
                    val content = requireView().findViewById<EditText>(R.id.et_search_input).text.toString()
                    doSearch(content)
                }
    }

    private fun doSearch(content: String) {
        (mContext as BaseActivity).hideInput(requireView().findViewById<EditText>(R.id.et_search_input))
        // An empty query restores the whole cached list.
        if (TextUtils.isEmpty(content)) {
            mQuestionAdapter.mData = mQuesList
        } else {
            val mData = ArrayList<NetProblemBean>()
            for (item in mQuesList) {
                // Records whose project id is null or not in Constant.netProjects resolve to ""
                // and match no non-empty query.
                val project = getProjectName(item.project?.id)
                if (project.contains(content)) {
                    mData.add(item)
                }
            }
            mQuestionAdapter.mData = mData
        }
        mQuestionAdapter.notifyDataSetChanged()
    }

    /**
     * 获取项目名称
     * */
    private fun getProjectName(id: String?): String {
        for (item in Constant.netProjects) {
            if (item.id == id) {
                return item.name ?: ""
            }
        }
        return ""
    }

    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rv_question_layout)
                .layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rv_question_layout)
                .addItemDecoration(
                        MediaGridInset(1, ScreenUtils.dip2px(mContext, 16f), false, true)
                )
        requireView().findViewById<RecyclerView>(R.id.rv_question_layout)
                .adapter = mQuestionAdapter
    }

    override fun onResume() {
        super.onResume()
        mViewModel.queryQuestionRecord(null, null, null, false)
    }

    private fun initViewModel() {
        mViewModel.questionRecordList.observe(viewLifecycleOwner, { list ->
            mQuesList = list
            mQuestionAdapter.mData = mQuesList
            mQuestionAdapter.notifyDataSetChanged()
            requireView().findViewById<EditText>(R.id.et_search_input).setText("")
        })
        mViewModel.updateQuesResp.observe(viewLifecycleOwner, {
            (mContext as BaseActivity).hideBaseLoading()
            if (it.isSuccess) {
                // mData is whatever list is currently displayed, filtered or not, which is the
                // list the adapter's position refers to.
                mQuestionAdapter.mData[currentPosition].fixed = it.fixed
            } else {
                toast(it.errorMsg)
            }
            // This runs for both success and failure, so the toggled row is redrawn either way.
            mQuestionAdapter.notifyItemChanged(currentPosition)
            // Posted after every update response, whether it succeeded or not.
            EventBus.getDefault().post(InspectKbRefreshEvent())
        })
    }


    /**
     * Row of the update in flight; only one is tracked, so a second toggle before the first
     * response overwrites it.
     */
    var currentPosition = -1
    override fun onFixedListener(position: Int, bean: NetProblemBean, isChecked: Boolean) {
        currentPosition = position
        (mContext as BaseActivity).showBaseLoading()
        // A null id or order is sent as "" instead of stopping the call.
        mViewModel.updateQuestion(bean.id ?: "", bean.order ?: "", isChecked)
    }

    /**
     * 刷新数据
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InspectRefreshEvent) {
        mViewModel.queryQuestionRecord(null, null, null, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in afterView, ending event delivery when the view is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
