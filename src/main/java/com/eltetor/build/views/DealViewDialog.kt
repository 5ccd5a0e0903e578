/*
 * Shows a confirmation dialog with one toggle row per checkpoint of a work item and reports the
 * chosen values back. setData looks up the work item whose id matches the deal item's id in
 * Constant.netWorkItem. It builds rows for that item's checkpoints that also appear in
 * Constant.netCheckPoint and presets each row from the deal item's status. Accept gathers every
 * row into a map keyed by checkpoint id and passes it, with the deal item, to the callback.
 */
package com.eltetor.build.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEach
import com.eltetor.build.R
import com.eltetor.build.entities.netbean.NetCheckPoint
import com.eltetor.build.entities.netbean.NetDealWorkItem
import com.eltetor.build.entities.netbean.NetWorkItem
import com.eltetor.build.utils.Constant
import java.util.HashMap

class DealViewDialog(var mContext: Context, var themeResId: Int, var callback: DealDialogCallBack) :
        Dialog(mContext,themeResId) {
    /**
     * Set by setData and read with !! by Accept, so setData must run before Accept is pressed.
     */
    var workItem : NetDealWorkItem ?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_deal_view_layout)
        // Neither the back key nor an outside tap closes the dialog, so only the two buttons can.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Cancel closes the dialog without calling the callback.
        findViewById<TextView>(R.id.tv_un_accept).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_accept).setOnClickListener {
            val map = hashMapOf<String,Any>()
            for (i in 0 until findViewById<LinearLayout>(R.id.ll_switch).childCount) {
                val itemView = findViewById<LinearLayout>(R.id.ll_switch).getChildAt(i)
               // Keys come from the tags set in setData, and hidden rows are included. If two rows
               // share a checkpoint id, the later row's value wins.
               map[itemView.findViewById<SwitchButton>(R.id.sb_default).tag.toString()] = itemView.findViewById<SwitchButton>(R.id.sb_default).isChecked
            }
            callback.callback(workItem!!,map)
            dismiss()
        }

    }

    /**
     * Uses the views set in onCreate, so it is called once the dialog has been created. The rows
     * are rebuilt from scratch on each call.
     */
    fun setData(item: NetDealWorkItem) {
        workItem = item
        val wi = getWorkItem(item.id?:"")

        if (wi == null) {
            // Cleared too, since Accept reads every row of the hidden container.
            findViewById<LinearLayout>(R.id.ll_switch).removeAllViews()
            findViewById<LinearLayout>(R.id.ll_switch).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ll_switch).removeAllViews()
            findViewById<LinearLayout>(R.id.ll_switch).visibility = View.VISIBLE
            // Checkpoints without a matching id in Constant.netCheckPoint get no row, and rows
            // follow the order of the work item's checkpoint list.
            wi.checkpoints?.forEach {netCheckPoint->
                Constant.netCheckPoint.forEach {
                    if (netCheckPoint.id == it.id) {
                        val itemView = View.inflate(mContext, R.layout.item_check_point,null)
                        itemView.findViewById<TextView>(R.id.tv_is_sj).text = it.title
                        itemView.findViewById<SwitchButton>(R.id.sb_default).tag = it.id
                        if (netCheckPoint.id == "notused") {
                            // For example, status "notused" turns on notused and closed and leaves
                            // the rest off, while "finished" turns on every row except notused.
                            // This preset runs before the listener below is attached, so it does
                            // not hide the other rows.
                            itemView.findViewById<SwitchButton>(R.id.sb_default).isChecked = item.status == "notused"
                            // Turning "notused" on hides and clears every other switch; turning it off shows them again
                            itemView.findViewById<SwitchButton>(R.id.sb_default).setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    findViewById<LinearLayout>(R.id.ll_switch).forEach {view->
                                        if (view.findViewById<SwitchButton>(R.id.sb_default).tag != "notused") {
                                            view.visibility = View.GONE
                                            // Unchecked while hidden so that Accept reports these
                                            // rows as false.
                                            view.findViewById<SwitchButton>(R.id.sb_default).isChecked = false
                                        }
                                    }
                                }else{
                                    findViewById<LinearLayout>(R.id.ll_switch).forEach {view->
                                        if (view.findViewById<SwitchButton>(R.id.sb_default).tag != "notused") {
                                            view.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }
                        }else if(netCheckPoint.id == "closed"){
                            itemView.findViewById<SwitchButton>(R.id.sb_default).isChecked = item.status == "delayed" || item.status == "finished" || item.status == "notused"
                        }else{
                            itemView.findViewById<SwitchButton>(R.id.sb_default).isChecked = item.status == "delayed" || item.status == "finished"
                        }
                        findViewById<LinearLayout>(R.id.ll_switch).addView(itemView)
                    }
                }
            }

        }

    }

    /**
     * Returns the first work item with a matching id, or null if none matches.
     */
    private fun getWorkItem(itemId: String): NetWorkItem? {
        Constant.netWorkItem.forEach {netItem->
            if (netItem.id == itemId) {
                return netItem
            }
        }
        return null
    }

    interface DealDialogCallBack{
        fun callback(item:NetDealWorkItem,mapValue:HashMap<String,Any>)
    }

}
