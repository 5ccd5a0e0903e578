/*
 * Shows a list of NetProblemBean items as cards with a project name, order, problem text, date and
 * a fixed or unfixed state. Each card draws its state three ways from bean.fixed: the switch
 * position, a green or red border drawable, and a yes or no label. Flipping the switch only calls
 * OnDealProListener with the bound position, the bean and the new state. The adapter neither
 * updates bean.fixed nor redraws, so the caller must change the data and notify.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.R
import com.eltetor.build.entities.netbean.NetProblemBean
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.eltetor.build.views.SwitchButton
import java.text.SimpleDateFormat
import java.util.Date

class QuestionAdapter(
    var mContext: Context,
    var mData: List<NetProblemBean>,
    var type: Int,
    var mListener: OnDealProListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Callback for the fixed switch; isChecked is the switch's new state, not the value stored in
     * the bean.
     */
    interface OnDealProListener {
        fun onFixedListener(position: Int, bean: NetProblemBean, isChecked: Boolean)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated without a parent, so the row gets no layout params from the RecyclerView; they
        // are set here to fill the width and wrap the height.
        val mView = View.inflate(mContext, R.layout.item_question_layout, null)
        mView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.
        LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return QuestionViewHolder(mView)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates QuestionViewHolder.
        val mHolder = holder as QuestionViewHolder
        mHolder.setData(position, mData[position])
    }

    inner class QuestionViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        fun setData(position: Int, bean: NetProblemBean) {
            // Without the problem-update permission the switch is hidden, so the user cannot
            // report a change.
            if(! Constant.getJurisdiction("supervise.problem.problemupdate")){
                view.findViewById<SwitchButton>(R.id.sb_default).visibility=View.GONE
            }
            view.findViewById<TextView>(R.id.project_name).text = getProjectName(bean.project?.id)
            view.findViewById<TextView>(R.id.tv_question_value).text = bean.order
            view.findViewById<TextView>(R.id.tv_project_user).text = bean.problem
            // A null fixed counts as unfixed, because only an exact true takes the green branch.
            if(bean.fixed==true) {
                view.findViewById<SwitchButton>(R.id.sb_default).isChecked = true
                view.findViewById<LinearLayout>(R.id.ll_question_border)
                    .setBackgroundResource(R.drawable.green_bor_white_radius4_bg)
                view.findViewById<TextView>(R.id.tv_is_fix).text = "是否解决：是"
            } else {
                view.findViewById<SwitchButton>(R.id.sb_default).isChecked = false
                view.findViewById<LinearLayout>(R.id.ll_question_border)
                    .setBackgroundResource(R.drawable.red_bor_white_radius4_bg)
                view.findViewById<TextView>(R.id.tv_is_fix).text = "是否解决：否"
            }
            view.findViewById<SwitchButton>(R.id.sb_default).setOnCheckedChangeListener(object:SwitchButton.OnCheckedChangeListener{
                override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
                    mListener.onFixedListener(position,bean,isChecked)
                }
            })
            // A missing date shows as empty text.
            view.findViewById<TextView>(R.id.tv_time).text = bean.date?:""

        }


        /**
         * Reparses a timestamp with five fractional-second digits into a seconds-only string; any
         * parse failure falls back to the current time instead of throwing.
         */
        private fun getTime(time:String):String{
            try{
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSS").parse(time)

                return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(date?.time?:0))
            }catch (e:Exception){
                return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
            }
        }

        // Looks up the project name by id in the cached project list
        private fun getProjectName(projectId: String?): String {

            val list = Constant.netProjects

            // Linear scan where the first match wins; a null projectId matches only a project
            // whose id is also null, and a matching project with no name still yields an empty
            // string.
            for (project in list) {

                if (project.id == projectId) {
                    return project.name?:""
                }
            }
            return ""
        }
    }

}
