/*
 * Builds a form for creating or editing a project inspection record, attaching uploaded photos,
 * and sends it to the server through ApiViewModel. afterView fills the project picker, pre-selects
 * a project from the intent, and loads an existing record into the form. Loading must run before
 * the title is set, because the title depends on inspectorId. A photo goes from onActivityResult
 * to the description dialog to onDescBack, which uploads it; the upload observer then adds the
 * picture to the adapter. doUpload checks the form and creates a new record when inspectorId is
 * empty, or updates the existing one otherwise.
 */
package com.eltetor.build.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.BuildInspectAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetInspectorRecord
import com.eltetor.build.entities.netbean.NetInspectorValue
import com.eltetor.build.entities.netbean.NetPeople
import com.eltetor.build.entities.netbean.NetPicBean
import com.eltetor.build.entities.netbean.NetProblemBean
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.netbean.NetStagesBean
import com.eltetor.build.entities.netbean.NetWorkItem
import com.eltetor.build.entities.netbean.NetWorkSet
import com.eltetor.build.entities.resp.UploadFileResp
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.PathUtils
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.utils.TimeUtil
import com.eltetor.build.utils.Utils
import com.eltetor.build.utils.toast
import com.eltetor.build.views.EnlargedRecyclerView
import com.eltetor.build.views.ImgDesDialog
import com.eltetor.build.views.MediaGridInset
import com.bralalio.ft.ui.imagePicker.Matisse
import java.io.File
import java.util.ArrayList

/**
 * Acts as the description dialog's callback and as the project picker's selection listener. Picked
 * photos and chosen options both come back into this activity.
 */
class BuildInspectActivity : BaseActivity(), ImgDesDialog.DescCallBack,
    OnOptionsSelectListener {

    override fun getMainContentResId(): Int = R.layout.activity_build_record_layout

    override fun getToolBarResID(): Int = R.layout.public_title_layout

    private var chooseProject: NetProjectBean? = null

    /**
     * Holds the picked image URI as a string until onDescBack uploads it.
     */
    var imgPath = ""
    /**
     * Holds the description from the dialog until the upload observer attaches it to the new
     * NetPicBean.
     */
    var imgDesc = ""

    /**
     * The dialog gets this activity as its DescCallBack, so confirming a description calls
     * onDescBack.
     */
    private val mDialog by lazy {
        ImgDesDialog(mContext, R.style.custom_dialog, this)
    }

    private val mAdapter by lazy {
        BuildInspectAdapter(mContext, ArrayList())
    }

    override fun afterView() {
        // Keeps only the projects in Constant.netProjects whose id also appears in
        // Constant.netUseProjects, in netUseProjects order. For example, use ids [B, A] against
        // projects [A, B, C] give [B, A]. A project is added once for each matching pair, so a
        // repeated id is added more than once.
        for (netUseProject in Constant.netUseProjects) {
            for (netProject in Constant.netProjects) {
                if (netUseProject.id == netProject.id){
                    pickerProject.add(netProject)
                }
            }
        }

        // netProjectName is filled in the same order as pickerProject, so a picker index points to
        // the same project in both lists, as onOptionsSelect expects.
        for (netProject in pickerProject) {
            netProjectName.add(netProject.name?:"")
        }

        pvOptions.setPicker(netProjectName)

        // When the intent names a project that is in the picker list, that project is shown,
        // chosen and locked, so the user cannot change it.
        var detailProjectId = intent.getStringExtra(Constant.INSPECT_DETAIL_PROJECT)
        if (!TextUtils.isEmpty(detailProjectId)){
            for (netProjectBean in pickerProject) {
                if (netProjectBean.id == detailProjectId){
                    findViewById<TextView>(R.id.tv_project_name).text = netProjectBean.name
                    chooseProject = netProjectBean
                    findViewById<TextView>(R.id.tv_project_name).isEnabled = false
                }
            }
        }

        // This must run before initTitle, because it sets inspectorId, which decides the title
        // text.
        compareValue()

        initTitle()

        initRv()

        initView()

        initViewModel()
    }

    private fun compareValue() {

        // A JSON record in the intent puts the screen into edit mode. The record fills the form,
        // and its id is later used to send an update instead of a create.
        var detailInfo = intent.getStringExtra(Constant.INSPECT_DETAIL_INFO)

        if (!TextUtils.isEmpty(detailInfo)){
            findViewById<TextView>(R.id.tv_title_content).text = "更新督查"
            findViewById<TextView>(R.id.tv_project_name).isEnabled = false
            var inspectorRecord = GsonUtil.fromJson(detailInfo ?: "", NetInspectorRecord::class.java)
            // Searches all of Constant.netProjects, not just pickerProject, so a record can be
            // shown even when its project is missing from the picker.
            for (netProject in Constant.netProjects) {
                if (netProject.id == inspectorRecord.project?.id){
                    chooseProject = netProject

                    findViewById<TextView>(R.id.tv_project_name).text = chooseProject?.name
                    findViewById<EditText>(R.id.et_money).setText(inspectorRecord.value?.yearlyinvested?.toString())
                    findViewById<EditText>(R.id.tv_inspect_desc).setText(inspectorRecord.value?.progresscomment)

                    // Each saved problem is rebuilt as a removable input row, like the rows the
                    // add-question button creates, so doUpload reads both kinds the same way.
                    if (inspectorRecord.value?.hasproblem == true){
                        setNotNormal()
                        inspectorRecord.value?.problem?.forEach {
                            var questionInputLayout =
                                View.inflate(mContext, R.layout.question_input_layout, null)
                            questionInputLayout.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ScreenUtils.dip2px(mContext, 40f)
                            )
                            questionInputLayout.findViewById<TextView>(R.id.tv_delete)
                                .setOnClickListener {
                                    findViewById<LinearLayout>(R.id.ll_question_input)
                                        .removeView(questionInputLayout)
                                }
                            questionInputLayout.findViewById<EditText>(R.id.et_question).setText(it.problem)
                            findViewById<LinearLayout>(R.id.ll_question_input)
                                .addView(questionInputLayout)
                        }
                    } else {
                        setNormal()
                    }

                    inspectorId = inspectorRecord.id
                    // Replaces the adapter data with the record's pictures; a null list gives an
                    // empty one.
                    mAdapter.mData = inspectorRecord.value?.pic?.toMutableList() ?: arrayListOf()
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Besides the button styles, hides the question section and removes all question rows, so any
     * typed problems are discarded.
     */
    private fun setNormal() {
        findViewById<TextView>(R.id.tv_normal).setBackgroundResource(R.drawable.blue_radius_4_bg)
        findViewById<TextView>(R.id.tv_normal).setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.tv_not_normal).setBackgroundResource(R.drawable.blue_radius_empty_4_bg)
        findViewById<TextView>(R.id.tv_not_normal).setTextColor(Color.parseColor("#999999"))
        findViewById<LinearLayout>(R.id.ll_question).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_question_input).removeAllViews()
    }

    /**
     * Only shows the question section; the user adds rows with the add-question button.
     */
    private fun setNotNormal() {
        findViewById<TextView>(R.id.tv_normal).setBackgroundResource(R.drawable.blue_radius_empty_4_bg)
        findViewById<TextView>(R.id.tv_normal).setTextColor(Color.parseColor("#999999"))
        findViewById<TextView>(R.id.tv_not_normal).setBackgroundResource(R.drawable.blue_radius_4_bg)
        findViewById<TextView>(R.id.tv_not_normal).setTextColor(Color.parseColor("#ffffff"))
        findViewById<LinearLayout>(R.id.ll_question).visibility = View.VISIBLE
    }

    private fun initTitle() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        // Creation mode takes its title from the configuration key; edit mode uses a fixed text.
        findViewById<TextView>(R.id.tv_title_content).text =
            if (inspectorId.isNullOrEmpty()) Utils.getConfigValueByKey(mContext,"general.supervisecreate") else "更新督查"
        findViewById<TextView>(R.id.tv_photo_title).text = Utils.getConfigValueByKey(mContext,"general.uploadpic")
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_inspect_user).text =
            "督查记录人员：${Constant.getLocalLoginInfo()?.name}"
        findViewById<TextView>(R.id.tv_inspect_time).text =
            "督查记录时间：${TimeUtil.getTime(System.currentTimeMillis())}"
        findViewById<TextView>(R.id.tv_normal).setOnClickListener {
            setNormal()
        }
        findViewById<TextView>(R.id.tv_not_normal).setOnClickListener {
            setNotNormal()
        }

        findViewById<EditText>(R.id.et_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Each tap adds a 40dp-high question row whose delete button removes that same row from
        // ll_question_input.
        findViewById<TextView>(R.id.tv_add_question)
            .setOnClickListener {
                var questionInputLayout =
                    View.inflate(mContext, R.layout.question_input_layout, null)
                questionInputLayout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dip2px(mContext, 40f)
                )
                questionInputLayout.findViewById<TextView>(R.id.tv_delete)
                    .setOnClickListener {
                        findViewById<LinearLayout>(R.id.ll_question_input)
                            .removeView(questionInputLayout)
                    }
                findViewById<LinearLayout>(R.id.ll_question_input)
                    .addView(questionInputLayout)
            }
        findViewById<TextView>(R.id.tv_project_name).setOnClickListener {
            pvOptions.show()
        }
    }

    /**
     * Every observer hides the loading indicator that doUpload or onDescBack showed, whether the
     * call succeeded or failed.
     */
    private fun initViewModel() {
        mViewModel.uploadFileResp.observe(this, Observer { uploadFileResp: UploadFileResp ->
            hideBaseLoading()
            if (uploadFileResp.isSuccess) {
                var netPicBean = NetPicBean()
                netPicBean.resource = uploadFileResp
                netPicBean.comment = imgDesc
                // Adds the uploaded file, with the description saved in imgDesc, as a new picture
                // at the end of the grid.
                mAdapter.mData.add(netPicBean)
                mAdapter.notifyDataSetChanged()
            } else {
                toast(uploadFileResp.errorMsg)
            }
        })
        mViewModel.uploadInspectorResp.observe(this, Observer {
            hideBaseLoading()
            if (it.isSuccess){
                // After a successful create, the activity just closes and returns no result.
                finish()
            } else {
                toast(it.errorMsg)
            }
        })
        mViewModel.updateInspectorResp.observe(this, Observer {
            hideBaseLoading()
            if (it.isSuccess){
                // Returns the update response as JSON under the same key that compareValue reads,
                // so the caller can show the updated record.
                var intent = Intent().apply {
                    putExtra(Constant.INSPECT_DETAIL_INFO,GsonUtil.toJson(it))
                }
                setResult(RESULT_OK, intent)
                finish()
            } else {
                toast(it.errorMsg)
            }
        })
    }

    private val mViewModel by lazy { ViewModelProvider(this)[ApiViewModel::class.java] }

    /**
     * The View parameter is not used in the body. The checks run in order (description, amount,
     * photos, project), and the first failure shows a toast and stops.
     */
    fun doUpload(view: View) {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.tv_inspect_desc).text.toString())){
            toast("请输入督查说明")
            return
        }

        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_money).text.toString())){
            toast("请输入消耗资金")
            return
        }

        if (mAdapter.mData.isNullOrEmpty()){
            toast("请采集图片")
            return
        }

        if (chooseProject == null){
            toast("请选择项目")
            return
        }

        // Fixed stage, work set and work item ids for inspection records
        val netInspectorRecord = NetInspectorRecord().apply {
            project = NetProjectBean().apply {
                id = chooseProject?.id
            }
            stage = NetStagesBean().apply {
                id = "11"
            }
            workset = NetWorkSet().apply {
                id = "31"
            }
            workitem = NetWorkItem().apply {
                id = "77"
            }
            value = NetInspectorValue().apply {
                progresscomment = findViewById<EditText>(R.id.tv_inspect_desc).text.toString()

                // The question section's visibility is the only sign of the "not normal" state, so
                // hasproblem follows whichever button was tapped last.
                if (findViewById<LinearLayout>(R.id.ll_question).visibility == View.VISIBLE) {
                    var questions = ArrayList<NetProblemBean>()

                    if (findViewById<LinearLayout>(R.id.ll_question_input).childCount == 0){
                        toast("请添加问题并输入!")
                        // This return leaves doUpload itself, not only the apply block, so no
                        // request is sent and no loading indicator is shown.
                        return
                    }

                    // Every row becomes a problem, even one with empty text, and each is stamped
                    // with the current time.
                    for (index in 0 until findViewById<LinearLayout>(R.id.ll_question_input).childCount) {
                        var child = findViewById<LinearLayout>(R.id.ll_question_input).getChildAt(index)
                        var netProbleBean = NetProblemBean().apply {
                            problem = child.findViewById<EditText>(R.id.et_question).text.toString()
                            date = TimeUtil.getTime(System.currentTimeMillis())
                        }
                        questions.add(netProbleBean)
                    }
                    problem = questions
                    hasproblem = true
                } else {
                    hasproblem = false
                }

                // Assigns the adapter's list itself, so the record and the grid share one list.
                pic = mAdapter.mData

                // Text that isn't a whole Int, for example a value above 2147483647 or one with a
                // decimal point, stops the submit with a toast like the checks above.
                yearlyinvested = findViewById<EditText>(R.id.et_money).text.toString().toIntOrNull()
                    ?: run { toast("请输入正确的消耗资金"); return }
            }

            people = NetPeople().apply {
                id = Constant.getLocalLoginInfo()?.id
            }

            date = TimeUtil.getTime(System.currentTimeMillis())

            projecttype = chooseProject?.projecttype
        }

        // A null or empty inspectorId sends a create; otherwise the id is copied onto the record
        // and an update is sent. The matching observer then handles the reply.
        if (TextUtils.isEmpty(inspectorId)){
            mViewModel.uploadInspectorRecord(netInspectorRecord)
        } else {
            netInspectorRecord.id = inspectorId
            mViewModel.updateInspectorRecord(netInspectorRecord)
        }

        // Shown only after a request is actually sent. An early return above leaves no indicator
        // that needs hiding.
        showBaseLoading()
    }

    /**
     * Stays null in creation mode; compareValue sets it from the record being edited.
     */
    private var inspectorId:String? = null

    private fun initRv() {
        // Shows the pictures in a two-column grid with a 16dp inset between cells.
        findViewById<EnlargedRecyclerView>(R.id.rv_img).layoutManager =
            GridLayoutManager(mContext, 2)
        findViewById<EnlargedRecyclerView>(R.id.rv_img).addItemDecoration(
            MediaGridInset(2, ScreenUtils.dip2px(mContext,16f), false, true)
        )
        findViewById<EnlargedRecyclerView>(R.id.rv_img)
            .adapter = mAdapter
    }

    /**
     * Built only on first use. It passes this activity as the listener, so a selection calls
     * onOptionsSelect.
     */
    private val pvOptions: OptionsPickerView<String> by lazy {
        OptionsPickerBuilder(mContext, this).build()
    }

    private val netProjectName: MutableList<String> = ArrayList()

    private val pickerProject : MutableList<NetProjectBean> = ArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with the adapter's choose request code is handled; other
        // results are ignored.
        if (requestCode == BuildInspectAdapter.REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            val mSelected = Matisse.obtainResult(data)
            for (uri in mSelected) {
                mDialog.show()

                // The dialog previews the URI, and imgPath keeps it for the upload that onDescBack
                // starts.
                imgPath = uri.toString()
                mDialog.setImg(uri.toString())
            }
        }
    }

    override fun onDescBack(value: String) {
        imgDesc = value
        // Turns the saved URI string into a file path and uploads that file; the result arrives at
        // the uploadFileResp observer.
        mViewModel.uploadFile(File(PathUtils.getPath(this, Uri.parse(imgPath))))
        showBaseLoading()
    }

    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        // options1 indexes netProjectName and pickerProject together, since both lists were filled
        // in the same order in afterView.
        findViewById<TextView>(R.id.tv_project_name).text = netProjectName[options1]
        chooseProject = pickerProject[options1]
    }
}
