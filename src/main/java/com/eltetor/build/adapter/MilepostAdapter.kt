/*
 * Lists stage items as rows, each showing a name, a status label and a progress bar that is hidden
 * on the last row, and lets the user pick at most one row. onBindViewHolder hands each item to the
 * holder's setData and sets a click handler on the row. The handler updates currentChoose, reports
 * the chosen item or null to the listener, and then rebinds every row. setData reads currentChoose
 * to choose each row's background, so that field is the state the click handler and the binding
 * share.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.R
import com.eltetor.build.entities.netbean.NetDealKbStage
import com.eltetor.build.utils.Utils

class MilepostAdapter(var mContext:Context, var mData:List<NetDealKbStage>,var listener:OnItemClickListener):RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Index of the selected row, or -1 when nothing is selected.
     */
    var currentChoose = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = View.inflate(mContext,R.layout.milepost_item_layout,null)
        return MilepostViewHolder(view)
    }


    override fun getItemCount(): Int {

        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MilepostViewHolder).setData(mData[position],position)
        // A new listener replaces the old one on every bind, so a recycled row's closure always
        // holds the position of the item it now shows.
        holder.mView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // tapping the selected item again clears the selection
                if (currentChoose == position){
                    currentChoose = -1
                    // Null tells the listener that nothing is selected any more.
                    listener.onItemClick(null)
                }else{
                    currentChoose = position
                    listener.onItemClick(mData[position])
                }
                // Every row is rebound, not just the tapped one, so the previously selected row
                // also loses its yellow background. Moving the choice from 2 to 5 repaints both
                // rows.
                notifyDataSetChanged()
            }

        })
    }

    inner class MilepostViewHolder(var mView:View):RecyclerView.ViewHolder(mView) {

        fun setData(bean:NetDealKbStage,position: Int){
            var name = mView.findViewById<TextView>(R.id.tv_milepost_name)
            name.setText(bean.name)
            // Only position size-1 hides its bar; with 4 items, that is position 3. Both branches
            // set visibility because a recycled view may still carry the other state.
            if (position == (mData.size - 1)){
                var progress = mView.findViewById<ProgressBar>(R.id.ll_progress)
                progress.visibility = View.GONE
            }else{
                var progress = mView.findViewById<ProgressBar>(R.id.ll_progress)
                progress.visibility = View.VISIBLE
            }
            // The selected row gets the yellow background and all others get blue. Setting it in
            // both branches clears a leftover yellow on recycled views.
            if (currentChoose == position){
                mView.findViewById<LinearLayout>(R.id.ll_milepost).setBackgroundResource(R.drawable.yellow_oval_bg)
            }else{
                mView.findViewById<LinearLayout>(R.id.ll_milepost).setBackgroundResource(R.drawable.blue_oval_bg)
            }
            // Status codes map to config keys of the form "sysenums.<status>". An unmatched status
            // clears the label, so a recycled row does not keep the text of an earlier item.
            if (bean.status == "notstart") {
                val name = mView.findViewById<TextView>(R.id.tv_state_name)
                name.text = Utils.getConfigValueByKey(mContext, "sysenums.notstart")
            } else if (bean.status == "finished") {
                val name = mView.findViewById<TextView>(R.id.tv_state_name)
                name.text = Utils.getConfigValueByKey(mContext, "sysenums.finished")

            } else if (bean.status == "ongoing") {
                val name = mView.findViewById<TextView>(R.id.tv_state_name)
                name.text = Utils.getConfigValueByKey(mContext, "sysenums.ongoing")

            } else if (bean.status == "delaying") {
                val name = mView.findViewById<TextView>(R.id.tv_state_name)
                name.text = Utils.getConfigValueByKey(mContext, "sysenums.delaying")

            } else if (bean.status == "unknown") {
                val name = mView.findViewById<TextView>(R.id.tv_state_name)
                name.text = Utils.getConfigValueByKey(mContext, "sysenums.unknown")

            } else if (bean.status == "delayed") {
                val name = mView.findViewById<TextView>(R.id.tv_state_name)
                name.text = Utils.getConfigValueByKey(mContext, "sysenums.delayed")

            } else if (bean.status == "notused") {
                val name = mView.findViewById<TextView>(R.id.tv_state_name)
                name.text = Utils.getConfigValueByKey(mContext, "sysenums.notused")

            }else if (bean.status == "未开始"){
                val name = mView.findViewById<TextView>(R.id.tv_state_name)
                name.text = Utils.getConfigValueByKey(mContext, "sysenums.notstart")
            } else {
                mView.findViewById<TextView>(R.id.tv_state_name).text = ""
            }
        }
    }

    /**
     * Receives the tapped item, or null when a second tap on the selected row clears the
     * selection.
     */
    interface OnItemClickListener{
        fun onItemClick(bean: NetDealKbStage?)
    }
}
