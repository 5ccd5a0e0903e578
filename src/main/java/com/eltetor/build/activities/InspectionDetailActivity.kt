/*
 * Shows one inspection record passed in as JSON and lets users with edit permission change it.
 * afterView parses the extra, sets up the two-column picture grid and the title bar, then fills
 * every field through initValue. The edit button sends the current record to BuildInspectActivity
 * under request code 10086. When that call returns RESULT_OK, the returned JSON replaces
 * inspectBean and initValue runs again on the same views. Project and person names are resolved by
 * a linear id lookup in Constant.netProjects and Constant.netPeople.
 */
package com.eltetor.build.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.InspectDetailAdapter
import com.eltetor.build.entities.netbean.NetInspectorRecord
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.utils.Utils
import com.eltetor.build.views.MediaGridInset

import kotlinx.android.synthetic.main.activity_inspect_detail_layout.*
import kotlinx.android.synthetic.main.public_title_layout.*

class InspectionDetailActivity: BaseActivity() {

    // Nullable because it is only parsed in afterView; the later uses apply !!, so they rely on
    // that parse having produced a record.
    private var inspectBean: NetInspectorRecord ?= null

    private val mAdapter by lazy {
        InspectDetailAdapter(mContext, mutableListOf())
    }
    override fun getMainContentResId(): Int {
        return R.layout.activity_inspect_detail_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun afterView() {
        // The same extra key carries the record into this screen, to the editor, and back from the
        // editor.
        inspectBean = GsonUtil.fromJson(
            intent.getStringExtra(Constant.INSPECT_DETAIL_INFO) ?: "",
            NetInspectorRecord::class.java
        )
        initRv()
        ll_back.setOnClickListener {
            finish()
        }
        tv_title_content.text = Utils.getConfigValueByKey(mContext, "general.supervisedetail")
        tv_photo_title.text = Utils.getConfigValueByKey(mContext, "general.uploadpic")
        tv_title_right.text = "编辑"
        // Opens the editor; the edited record comes back in onActivityResult
        tv_title_right.setOnClickListener {
            startActivityForResult(
                Intent(
                    mContext,
                    BuildInspectActivity::class.java
                ).putExtra(
                    Constant.INSPECT_DETAIL_INFO,
                    GsonUtil.toJson(inspectBean!!)
                ),
                10086
            )
        }
        // Either permission is enough to show the edit button. Nothing here hides it, so without
        // either permission it keeps whatever visibility it already has.
        if (Constant.getJurisdiction("supervise.supervise.supervisemodify")
            ||
            Constant.getJurisdiction("plan.project.projectdetails.supervisemodify")){
            tv_title_right.visibility = View.VISIBLE
        }
        initValue(inspectBean!!)
    }


    private fun initRv() {
        // Span count 2 matches the column count given to MediaGridInset.
        rv_img.layoutManager = GridLayoutManager(mContext, 2)
        rv_img.addItemDecoration(
            MediaGridInset(
                2,
                ScreenUtils.dip2px(mContext, 16f),
                false,
                true
            )
        )
        rv_img.adapter = mAdapter
    }

    @SuppressLint("SetTextI18n")
    private fun initValue(inspectBean: NetInspectorRecord) {
        tv_project_name.text = getProjectName(inspectBean.project?.id)
        // An empty name is shown when people is null or no entry in netPeople has that id.
        tv_inspect_people.text = "督查记录人员：${getInsName(inspectBean.people?.id)}"
        tv_inspect_time.text = "稽查记录时间：${inspectBean.date}"
        tv_desc.text = inspectBean.value?.progresscomment
        // The invested amount, "0" when there is none, is followed by the configured unit.
        et_money.text = "${inspectBean.value?.yearlyinvested ?: 0}${Utils.getConfigValueByKey(this, "general.bunit")}"
        // Only an explicit false hides the problem list. A null value or a null hasproblem falls
        // into the else branch and shows it.
        if (inspectBean.value?.hasproblem == false){
            question_list.visibility = View.GONE
            tv_has_pro.text = "否"
        } else {
            question_list.visibility = View.VISIBLE
            tv_has_pro.text = "是"
            // Cleared first, so reloading after an edit replaces the old rows.
            ll_qus.removeAllViews()
            inspectBean.value?.problem?.forEachIndexed { index, netProblemBean ->
                val tv = TextView(mContext)
                // The first row gets no top margin and each later row gets 4dp, so the spacing
                // falls only between rows; three problems give two 4dp gaps.
                if (index != 0){
                    val rl = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    rl.topMargin = ScreenUtils.dip2px(mContext, 4f)
                    tv.layoutParams = rl
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                tv.text = netProblemBean.problem
                ll_qus.addView(tv)
            }
        }
        // A null picture list becomes an empty list, so a reload clears the old pictures instead
        // of keeping them.
        mAdapter.mData = inspectBean.value?.pic ?: mutableListOf()
        mAdapter.notifyDataSetChanged()
    }

    // Returns the name of the first project whose id equals str. It returns "" when none matches
    // or the match has no name; a null str can match only a project whose id is also null.
    private fun getProjectName(str: String?): String{
        Constant.netProjects.forEach {
            if (it.id == str){
                return it.name ?: ""
            }
        }
        return ""
    }

    // Same lookup as getProjectName, over Constant.netPeople.
    private fun getInsName(str: String?): String{
        Constant.netPeople.forEach {
            if (it.id == str){
                return it.name ?: ""
            }
        }
        return ""
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results leave the displayed record unchanged.
        if (requestCode == 10086 && resultCode == RESULT_OK){
            inspectBean = GsonUtil.fromJson(
                data?.getStringExtra(Constant.INSPECT_DETAIL_INFO) ?: "",
                NetInspectorRecord::class.java
            )
            // initValue runs again on the same views, so every field is overwritten from the
            // edited record.
            initValue(inspectBean!!)
        }
    }
}
