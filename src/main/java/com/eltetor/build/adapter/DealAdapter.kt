/*
 * Shows deal work items in a RecyclerView, one row per item, filling each row's text fields from
 * the item and from lookup lists held in Constant. Tapping a row opens one shared DealViewDialog
 * loaded with that item, but only when Constant.getJurisdiction grants the permission key that
 * matches the item's type, and "verify" items use a different key from all others. The dialog is
 * built on the first permitted tap and then reused, so each later tap replaces its data. Status
 * text comes from config strings through Utils, and the deadline is cut down to minute precision.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.R
import com.eltetor.build.entities.netbean.NetDealWorkItem
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.Utils
import com.eltetor.build.views.DealViewDialog
import java.text.SimpleDateFormat
import java.util.Date

class DealAdapter(var mContext: Context,  var mData: List<NetDealWorkItem>, var callback :DealViewDialog.DealDialogCallBack) :RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * Built lazily on the first permitted tap and reused for every row afterwards. The callback
     * given to the adapter is passed on to this dialog.
     */
    private val mDialog by lazy { DealViewDialog(this.mContext,R.style.custom_dialog,callback) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent drops the layout's own root params, so full width and
        // wrap-content height are set here by hand.
        val view = View.inflate(mContext, R.layout.item_deal_layout, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return DealViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as DealViewHolder).setData(mData[position])

        // The listener reads mData at the position captured when the row was bound. Show runs
        // before setData, so the dialog is already visible when its fields are filled. If
        // permission is denied, the tap does nothing.
        holder.itemView.setOnClickListener {
            if (mData[position].type == "verify"){
                if (Constant.getJurisdiction("audit.audit.verifymodify")){
                    mDialog.show()
                    mDialog.setData(mData[position])
                }
            }else{
                if (Constant.getJurisdiction("audit.audit.normalmodify")){
                    mDialog.show()
                    mDialog.setData(mData[position])
                }
            }

        }
    }

    inner class DealViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Null item fields fall back to an empty string before lookup, so a missing or unmatched
         * id shows as blank text. The expiry marker is hidden for every row.
         */
        fun setData(item: NetDealWorkItem){
            //设置项目名称
            view.findViewById<TextView>(R.id.project_name).text = item.projectName

            //设置工作集
            view.findViewById<TextView>(R.id.tv_work_set).text = getWorkSet(item.workset?:"")

            //设置工作阶段
            view.findViewById<TextView>(R.id.tv_work_stage).text = getStage(item.stage?:"")

            //设置工作名称
            view.findViewById<TextView>(R.id.tv_work_name).text = item.name

            //设置分类
            view.findViewById<TextView>(R.id.tv_work_type).text = getType(item.type?:"")

            //设置责任部门
            view.findViewById<TextView>(R.id.tv_zr_dept).text = item.dept?.name

            //设置结果
            view.findViewById<TextView>(R.id.tv_is_deal).text = getStatus(item.status?:"")
            // getColor only returns fixed hex strings, so Color.parseColor gets a valid color for
            // any status.
            view.findViewById<TextView>(R.id.tv_is_deal).setTextColor(Color.parseColor(getColor(item.status?:"")))

            //设置时间
            view.findViewById<TextView>(R.id.tv_time).text ="截止日期："+ getTime(item.enddate?:"")

            //隐藏过期标识
            view.findViewById<TextView>(R.id.tv_is_guo_qi).visibility =  View.INVISIBLE

        }

        /**
         * Only "delaying" and "delayed" give red; every other value, unknown ones included, gives
         * the same dark text color.
         */
        private fun getColor(value: String): String {
            return  when(value){
                "notstart" -> "#181818"
                "ongoing" -> "#181818"
                "delaying" -> "#FF5151"
                "delayed" -> "#FF5151"
                "finish" -> "#181818"
                else -> "#181818"
            }

        }

        //判断是否过期
        private fun isGuoQi(value: String): Boolean {
            return when(value){
                "delaying" -> {
                    true
                }
                "delayed" -> {
                    true
                }
                else -> false
            }
        }

        //获取工作集名称
        private fun getWorkSet(s: String):String {
            var name =""
            // The return inside forEach leaves getWorkSet at the first matching entry, so
            // duplicate ids resolve to the earliest work set in the list.
            Constant.netWorkSet.forEach {
                if (it.id == s){
                    name = it.name ?:""
                    return name
                }
            }
            return  name
        }

        //获取工作阶段名称
        private fun getStage(s: String):String {
            var name =""
            // This uses the same first-match scan as getWorkSet, but over the cached stages.
            Constant.netStages.forEach{
                if (it.id == s){
                    name = it.name ?:""
                    return name
                }
            }
            return  name
        }

        private fun getStatus(value: String): String {
            // Each known status maps to a config key made of "sysenums." plus the status, and any
            // other value uses the "unknown" key.
            return when(value){
                "notused" -> Utils.getConfigValueByKey(mContext,"sysenums.notused")
                "unknown" -> Utils.getConfigValueByKey(mContext,"sysenums.unknown")
                "notstart" -> Utils.getConfigValueByKey(mContext,"sysenums.notstart")
                "ongoing" -> Utils.getConfigValueByKey(mContext,"sysenums.ongoing")
                "delaying" -> Utils.getConfigValueByKey(mContext,"sysenums.delaying")
                "delayed" -> Utils.getConfigValueByKey(mContext,"sysenums.delayed")
                "finished" -> Utils.getConfigValueByKey(mContext,"sysenums.finished")
                else -> Utils.getConfigValueByKey(mContext,"sysenums.unknown")
            }

        }

        private fun getType(value: String): String {
            // Any type other than exactly "verify", including empty, is labelled as a work item.
            return if (value == "verify") "审批项" else "工作项"
        }

        private fun getTime(time: String): String {
            return try {
                // Both formats use the device's default time zone, so the wall-clock time shown
                // matches the text apart from the dropped parts.
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSS").parse(time)
                // Parsing expects the text to match this pattern exactly, with a five-digit
                // fraction; any other text, an empty one included, gives an empty string. The
                // result keeps only date, hours and minutes, so seconds and the fraction never
                // reach the list.
                val millis = date?.time?:0
                SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(millis))
            } catch (e: Exception) {
                ""
            }
        }
    }
}
