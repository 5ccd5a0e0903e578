/*
 * Runs a filter panel inside the given view, where every filter label opens one shared options
 * picker. The entry picked is written back to the label and kept in a choose* field until the
 * commit button passes all six values to ScreenListener.doSearch. Project types, actors and
 * inspectors come from ApiViewModel: a click while the Constant cache is empty shows loading and
 * starts a query, and the matching LiveData observer fills the cache and opens the picker.
 * chooseType records which list the picker shows, so it is set before every show because
 * onOptionsSelect dispatches on it.
 */
package com.eltetor.build.views

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.eltetor.build.R
import com.eltetor.build.activities.HomeActivity
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetActor
import com.eltetor.build.entities.netbean.NetInspetor
import com.eltetor.build.entities.netbean.NetPlan
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.Utils
import com.eltetor.build.utils.toast
import java.text.SimpleDateFormat
import java.util.Date

/**
 * All listeners and observers are wired in the constructor, so view should already hold every id
 * looked up here, and mContext serves as the lifecycle owner for the observers.
 */
class ScreenManager(var view: View,var owner:ViewModelStoreOwner,var mContext: HomeActivity,var mListener: ScreenListener): OnOptionsSelectListener {

    /**
     * The one picker is reused for all six lists, and this object is its select callback, so each
     * selection returns through onOptionsSelect.
     */
    private val pvOptions: OptionsPickerView<String> by lazy {
        OptionsPickerBuilder(mContext,this).build<String>()
    }

    /**
     * Holds a four-digit year string, set to the current year during init, so doSearch gets a year
     * even if none was picked.
     */
    var chooseTime:String ?= null
    var chooseState:String ?= null
    var chooseDeal:String ?= null
    /**
     * The three list-backed choices keep the whole selected object, and null stands for the
     * appended "全部" entry or for no choice yet.
     */
    var chooseProjectType: NetPlan?= null
    var chooseActors:NetActor ?= null
    var chooseInspectors:NetInspetor ?= null

    private val mViewModel: ApiViewModel by lazy {
        ViewModelProvider(owner).get(
            ApiViewModel::class.java
        )
    }

    /**
     * Codes used by onOptionsSelect: 0 state, 1 project type, 2 actor, 3 inspector, 4 year, 5 deal
     * status.
     */
    var chooseType = 0
    /**
     * Holds 23 entries, 2018 through 2040 inclusive, so index 0 is "2018" and index 22 is "2040".
     */
    private val timeList: ArrayList<String> by lazy {
        val data = arrayListOf<String>()
        for (i in 2018..2040){
            data.add(i.toString())
        }
        data
    }
    private val stateList: ArrayList<String> = arrayListOf("全部","新建","续建")

    private val dealList: ArrayList<String> = arrayListOf("全部","待确认","未开始","进行中","延期进行","延期完成","完成")

    /**
     * Index of the last picked year, restored when the year picker reopens; it starts at 0, which
     * is 2018, not the current year shown on the label.
     */
    var selectOption = 0

    /**
     * initViewModel also sets the default chooseTime and its label, so the year text is in place
     * once construction ends.
     */
    init {
        initListener()
        initViewModel()
        initViewByConfig()
    }

    /**
     * The three section titles are read from configuration values rather than fixed text.
     */
    private fun initViewByConfig() {
        view.findViewById<TextView>(R.id.tv_inp_name).text = Utils.getConfigValueByKey(mContext,"project.inspector")
        view.findViewById<TextView>(R.id.tv_baozhua_nama).text = Utils.getConfigValueByKey(mContext,"project.actor")
        view.findViewById<TextView>(R.id.tv_build_name).text = Utils.getConfigValueByKey(mContext,"project.constrtype")
    }

    interface ScreenListener{
        fun doSearch(chooseTime:String ?,chooseState:String ?,chooseDeal:String ?, choosePlan: NetPlan ?, chooseActors:NetActor ?, chooseInspectors:NetInspetor ?)
    }

    private fun initViewModel() {
        // Hides the loading state shown by the click handler; on an empty result the Constant list
        // stays empty, so the next click queries again.
        mViewModel.planResp.observe(mContext, Observer {
            mContext.hideBaseLoading()
            Constant.netPlans = it
            if (Constant.netPlans.isEmpty()){
                toast("没有查询到项目类型!")
                return@Observer
            }
            val types = arrayListOf<String>()
            for (item in Constant.netPlans){
                types.add(item.name?:"类型")
            }
            // Appended after the names so its index equals the list size, which onOptionsSelect
            // tests for.
            types.add("全部")
            pvOptions.setPicker(types)
            pvOptions.show()
        })

        // Same flow as the project-type observer, for the actor list; chooseType is already 2 from
        // the click, so the selection lands in the right branch.
        mViewModel.actorResp.observe(mContext, Observer {
            mContext.hideBaseLoading()
            Constant.netActors = it
            if (Constant.netActors.isEmpty()){
                toast("没有查询到项目包抓组!")
                return@Observer
            }
            val types = arrayListOf<String>()
            for (item in Constant.netActors){
                types.add(item.name?:"类型")
            }
            types.add("全部")
            pvOptions.setPicker(types)
            pvOptions.show()
        })

        // Same flow again for inspectors, relying on chooseType being 3 when the response arrives.
        mViewModel.inspectorsResp.observe(mContext, Observer {
            mContext.hideBaseLoading()
            Constant.netInspectors = it
            if (Constant.netInspectors.isEmpty()){
                toast("没有查询到项目督办组!")
                return@Observer
            }
            val types = arrayListOf<String>()
            for (item in Constant.netInspectors){
                types.add(item.name?:"类型")
            }
            types.add("全部")
            pvOptions.setPicker(types)
            pvOptions.show()
        })
        chooseTime = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
        view.findViewById<TextView>(R.id.tv_choose_time).text = chooseTime
    }

    private fun initListener() {

        view.findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            mListener.doSearch(chooseTime,chooseState,chooseDeal,chooseProjectType, chooseActors, chooseInspectors)
        }

        view.findViewById<TextView>(R.id.tv_deal_state).setOnClickListener {
            chooseType = 5
            pvOptions.setPicker(dealList)
            pvOptions.show()
        }

        view.findViewById<TextView>(R.id.tv_choose_time).setOnClickListener {
            chooseType = 4
            pvOptions.setPicker(timeList)
            // Only the year picker restores its last position; the other lists open without
            // setSelectOptions being called.
            pvOptions.setSelectOptions(selectOption)
            pvOptions.show()
        }

        view.findViewById<TextView>(R.id.tv_choose_state).setOnClickListener {
            chooseType = 0
            pvOptions.setPicker(stateList)
            pvOptions.show()
        }

        view.findViewById<RelativeLayout>(R.id.rl_choose_actors).setOnClickListener {
            chooseType = 2
            // Once the cache holds items, later clicks build the picker from it with no network
            // call.
            if (Constant.netActors.isEmpty()){
                mContext.showBaseLoading()
                mViewModel.queryActor()
            }else{
                val types = arrayListOf<String>()
                for (item in Constant.netActors){
                    types.add(item.name?:"类型")
                }
                types.add("全部")
                pvOptions.setPicker(types)
                pvOptions.show()
            }
        }

        // With three project types the picker shows four entries, indices 0 to 2 for the names and
        // 3 for "全部".
        view.findViewById<TextView>(R.id.tv_choose_type).setOnClickListener {
            chooseType = 1
            if (Constant.netPlans.isEmpty()){
                mContext.showBaseLoading()
                mViewModel.queryPlan()
            }else{
                val types = arrayListOf<String>()
                for (item in Constant.netPlans){
                    types.add(item.name?:"类型")
                }
                types.add("全部")
                pvOptions.setPicker(types)
                pvOptions.show()
            }
        }

        view.findViewById<RelativeLayout>(R.id.rl_choose_inspectors).setOnClickListener {
            chooseType = 3
            if (Constant.netInspectors.isEmpty()){
                mContext.showBaseLoading()
                mViewModel.queryInspectors()
            }else{
                val types = arrayListOf<String>()
                for (item in Constant.netInspectors){
                    types.add(item.name?:"类型")
                }
                types.add("全部")
                pvOptions.setPicker(types)
                pvOptions.show()
            }
        }
    }

    // For the network-backed lists, the "全部" entry is appended last, so an index equal to the list size means "all"
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        // For state and deal the label text itself is stored, and "全部" maps to null, so doSearch
        // receives null just as before any choice.
        if (chooseType == 0){
            view.findViewById<TextView>(R.id.tv_choose_state).text = stateList[options1]
            chooseState = if (stateList[options1] == "全部"){
                null
            }else{
                stateList[options1]
            }
        }else if (chooseType == 1){
            // Picker entries were built from this same list in order, so index 1 maps to
            // Constant.netPlans[1].
            if (options1 == Constant.netPlans.size){
                view.findViewById<TextView>(R.id.tv_choose_type).text = "全部"
                chooseProjectType = null
            }else{
                view.findViewById<TextView>(R.id.tv_choose_type).text = Constant.netPlans[options1].name
                chooseProjectType = Constant.netPlans[options1]
            }
        }else if (chooseType == 2){
            if (options1 == Constant.netActors.size){
                view.findViewById<TextView>(R.id.tv_choose_actors).text = "全部"
                chooseActors = null
            }else{
                view.findViewById<TextView>(R.id.tv_choose_actors).text = Constant.netActors[options1].name
                chooseActors = Constant.netActors[options1]
            }
        }else if (chooseType == 3){
            if (options1 == Constant.netInspectors.size){
                view.findViewById<TextView>(R.id.tv_choose_inspectors).text = "全部"
                chooseInspectors = null
            }else{
                view.findViewById<TextView>(R.id.tv_choose_inspectors).text = Constant.netInspectors[options1].name
                chooseInspectors = Constant.netInspectors[options1]
            }
        }else if (chooseType == 4){
            // Saving the index lets the next opening of the year picker start on this year.
            selectOption = options1
            view.findViewById<TextView>(R.id.tv_choose_time).text = timeList[options1]
            chooseTime = timeList[options1]
        }else if (chooseType == 5){
            view.findViewById<TextView>(R.id.tv_deal_state).text = dealList[options1]
            chooseDeal = if (dealList[options1] == "全部"){
                null
            }else{
                dealList[options1]
            }
        }
    }
}
