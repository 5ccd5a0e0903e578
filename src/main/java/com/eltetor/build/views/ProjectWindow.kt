/*
 * Fills a bottom-sliding, full-width popup with a project's summary and offers a link to its
 * detail screen. The constructor only configures the window, so setData must run before the popup
 * is shown; otherwise the views keep their layout defaults. setData writes the bean's own fields
 * directly. Plan, parent, actor and inspector names are found by matching ids against the cached
 * lists in Constant. The detail link checks a permission, passes the bean to ProjectDetailActivity
 * as JSON, then dismisses the popup.
 */
package com.eltetor.build.views

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.eltetor.build.R
import com.eltetor.build.activities.ProjectDetailActivity
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.Utils
import com.eltetor.build.utils.toast
import java.text.SimpleDateFormat
import java.util.Date

class ProjectWindow(mContext: Context) : PopupWindow() {
    var mContext: Context = mContext
    init {
        contentView = View.inflate(mContext , R.layout.window_project_layout , null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With clipping off the window may extend past the screen edges; focusable plus
        // outside-touchable lets touches outside the popup reach it.
        isClippingEnabled = false
        isOutsideTouchable = true
        isFocusable = true
        animationStyle = R.style.PopupBottomInAnimation
        update()
    }
    fun setData( bean: NetProjectBean){
        contentView.findViewById<TextView>(R.id.tv_inp_name).setText(Utils.getConfigValueByKey(mContext,"project.inspector"))
         contentView.findViewById<TextView>(R.id.tv_baozhua_nama).setText(Utils.getConfigValueByKey(mContext,"project.actor"))
        contentView.findViewById<TextView>(R.id.tv_state_name).setText(Utils.getConfigValueByKey(mContext,"project.constrstatus"))
        contentView.findViewById<TextView>(R.id.tv_project_name).setText(bean.name)
        // A null ispatched counts as false, so only a bundled project gets the plan and parent
        // joined, as "PlanName/ParentName".
        if(bean.ispatched == true){
            contentView.findViewById<TextView>(R.id.tv_project_plan).setText(getPlan(bean)+"/"+getParentName(bean))
        }else{
            contentView.findViewById<TextView>(R.id.tv_project_plan).setText(getPlan(bean))
        }
        contentView.findViewById<TextView>(R.id.tv_project_name).setText(bean.name)
        // A missing budget or date becomes "", which getTime returns unchanged.
        contentView.findViewById<TextView>(R.id.tv_star_time).setText(getTime(bean.budget?.start?: ""))
        contentView.findViewById<TextView>(R.id.tv_end_time).setText(getTime(bean.budget?.end?: ""))
        contentView.findViewById<TextView>(R.id.tv_actor).setText(getActor(bean))
        contentView.findViewById<TextView>(R.id.tv_isp).setText(getIsp(bean))
        contentView.findViewById<TextView>(R.id.tv_state).setText(getState(bean.constrstatus?: ""))
        contentView.findViewById<TextView>(R.id.tv_level).setText(if (bean.ispatched == true) "打包项目" else "具体项目")
        // Each setData call replaces this listener, so the detail link always opens the bean from
        // the most recent call.
        contentView.findViewById<LinearLayout>(R.id.tv_go_detail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (Constant.getJurisdiction("plan.project.projectdetails")) {
                    var intent = Intent(mContext , ProjectDetailActivity::class.java)
                    intent.putExtra("project" ,GsonUtil.toJson(bean))
                    mContext.startActivity(intent)
                } else {
                    toast("无权限查看详情")
                }
                // Runs in both branches, so the popup closes whether the activity starts or the
                // toast shows.
                dismiss()
            }
        })
    }
    /**
     * Any status code not listed here gives "", and so does the empty string passed for a null
     * constrstatus.
     */
    private fun getState( value:String):String{
        if(value == "unknown"){
            return "待确认"
        }
        else if(value == "notstart"){
            return "未开始"
        }
        else if(value == "ongoing"){
            return "进行中"
        }
        else if(value == "delaying"){
            return "延期进行"
        }
        else if(value == "delayed"){
            return "延期完成"
        }
        else if(value == "finished"){
            return "完成"
        }
        else{
            return ""
        }
    }

    private fun getTime( time: String):String{
        // A missing budget date has nothing to parse
        if (time.isEmpty()) {
            return ""
        }
        // The input must carry five fraction digits after the seconds; a string that doesn't match
        // gives an empty string, and the fallback to epoch zero below is reached only if parse
        // yields null.
        return try {
            var formStart = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSS").parse(time)
            var timeS = formStart?.time ?: 0.toLong()
            // Both formatters use the default time zone, so only the year-month-day part of the
            // parsed time is shown.
            SimpleDateFormat("yyyy-MM-dd").format(Date(timeS))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * For a project with a parent id, the parent's actor wins over the bean's own actor. If no
     * cached project matches, the parent object embedded in the bean is used as it stands. The
     * first actor with a matching id gives the name; no match gives "".
     */
    private fun getActor(bean: NetProjectBean):String{
        var parent = bean.parent
        if (parent?.id!=null) {
            // Use the full parent project from the cached list, then take its actor
            for (tem in Constant.netProjects.iterator()) {
                // The loop does not break, so if ids repeat, the last matching cached project
                // replaces parent.
                if (parent?.id == tem?.id) {
                    parent = tem
                }
            }
            for (tem in Constant.netActors.iterator()) {
                if (tem.id == parent?.actor?.id) {
                    return tem.name ?: ""
                }
            }
        }else{
            for (tem in Constant.netActors.iterator()) {
                if (tem.id == bean.actor?.id) {
                    return tem.name ?: ""
                }
            }
        }
        return  ""
    }

    /**
     * Mirrors getActor for inspectors: with a parent id, the inspector is read from the parent,
     * swapped for its cached copy when one matches. Without one, the bean's own inspector is
     * looked up.
     */
    private fun getIsp(bean: NetProjectBean):String{
        var parent = bean.parent
        if (parent?.id!=null) {
            for (tem in Constant.netInspectors.iterator()) {
                for (tem in Constant.netProjects.iterator()) {
                    if (parent?.id == tem?.id) {
                        parent = tem
                    }
                }
                if (tem.id == parent?.inspector?.id) {
                    return tem.name ?: ""
                }
            }
        }else {
            for (tem in Constant.netInspectors.iterator()) {
                if (tem.id == bean.inspector?.id) {
                    return tem.name ?: ""
                }
            }
        }
        return  ""
    }

    /**
     * Returns the first cached plan whose id equals the bean's plan id. A null plan gives a null
     * id, which matches only a cached plan whose id is also null.
     */
    private fun getPlan(bean: NetProjectBean):String{
        for (tem in Constant.netPlans.iterator()) {
            if(tem.id == bean.plan?.id){
                return tem.name?:""
            }
        }
        return  ""
    }

    /**
     * Reads the name from the cached copy of the parent, so a parent missing from
     * Constant.netProjects gives an empty name after the slash.
     */
    private fun getParentName(bean: NetProjectBean):String{
        for (tem in Constant.netProjects.iterator()) {
            if(tem.id == bean.parent?.id){
                return tem.name?:""
            }
        }
        return  ""
    }
}
