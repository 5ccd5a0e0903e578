/*
 * Shows team members as expandable rows: a header with the member's name and an arrow, over a
 * container holding one detail block per entry in member.value. The four field labels are read
 * from config once, when the adapter is built, and reused in every block. Each item's isExpand
 * flag holds its expansion state. Tapping the header flips that flag and calls notifyItemChanged,
 * so setData rebuilds the blocks and sets the container's visibility and the arrow's rotation from
 * the flag. Tapping a phone value opens the dialer with that number.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.R
import com.eltetor.build.entities.netbean.NetTeamPeople
import com.eltetor.build.utils.Utils

class PeopleDetailAdapter(var mContext:Context,var mData:List<NetTeamPeople>):RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * mContext is a constructor property, so it is already set when these initialisers run.
     */
    private val name = Utils.getConfigValueByKey(mContext,"people.name")
    private val phone = Utils.getConfigValueByKey(mContext, "people.mobile")
    private val email = Utils.getConfigValueByKey(mContext, "people.email")
    private val dept = Utils.getConfigValueByKey(mContext, "people.dept")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = View.inflate(mContext,R.layout.item_people_info_layout,null)
        // Inflating with a null parent gives no layout params, so width is set to match parent
        // and height to wrap content.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return PeopleDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PeopleDetailViewHolder).setData(mData[position],position)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    inner class PeopleDetailViewHolder(var mView:View) :RecyclerView.ViewHolder(mView){

        fun setData(member:NetTeamPeople,position: Int){
            // Removes blocks left from an earlier bind. Without this, recycled or rebound rows
            // would append duplicate blocks.
            mView.findViewById<LinearLayout>(R.id.ll_people_info).removeAllViews()
            var name = mView.findViewById<TextView>(R.id.tv_basic_name)
            name.text = member.name
            // When expanded, the container is shown and the arrow turns to 180 degrees. When
            // collapsed, the container is hidden and the arrow goes back to 0.
            if (member.isExpand){
                mView.findViewById<LinearLayout>(R.id.ll_people_info).visibility = View.VISIBLE
                var rotate = mView.findViewById<ImageView>(R.id.iv_desc_arrow)
                rotate.rotation = 180f
            }else{
                mView.findViewById<LinearLayout>(R.id.ll_people_info).visibility = View.GONE
                var rotate = mView.findViewById<ImageView>(R.id.iv_desc_arrow)
                rotate.rotation = 0f
            }
            // Blocks are built whether or not the row is expanded. An empty value list leaves the
            // container empty.
            member.value.forEachIndexed { i, info ->
                var view = View.inflate(mContext,R.layout.item_people_detail_info_layout,null)
                var pnameTv = view.findViewById<TextView>(R.id.tv_name)
                // The qualifier is needed because the local variable name in setData hides the
                // adapter's label field.
                pnameTv.text = this@PeopleDetailAdapter.name
                var pphoneTv = view.findViewById<TextView>(R.id.tv_phone)
                pphoneTv.text = phone
                var pemailTv = view.findViewById<TextView>(R.id.tv_email)
                pemailTv.text = email
                var pdeptTv = view.findViewById<TextView>(R.id.tv_dept)
                pdeptTv.text = dept

                var pname = view.findViewById<TextView>(R.id.tv_name_value)
                pname.text = info.name
                var pphone = view.findViewById<TextView>(R.id.tv_phone_value)
                pphone.text = info.phone
                var phoneValue = view.findViewById<TextView>(R.id.tv_phone_value)
                phoneValue.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call. For example, phone 12345 gives the URI tel:12345.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${info.phone}"))
                        mContext.startActivity(intent)
                    }

                })
                var pemail = view.findViewById<TextView>(R.id.tv_email_value)
                pemail.text = info.email
                var pdept = view.findViewById<TextView>(R.id.tv_dept_value)
                pdept.text = info.deptName

                // Only the last block hides its divider. With 3 entries, index 2 hides it, and
                // INVISIBLE keeps its space. Each block is newly inflated, so the other blocks
                // keep their default visibility.
                if (i == member.value.size-1){
                    var pdivision = view.findViewById<View>(R.id.v_division)
                    pdivision.visibility = View.INVISIBLE
                }


                mView.findViewById<LinearLayout>(R.id.ll_people_info).addView(view)
            }
            mView.findViewById<LinearLayout>(R.id.ll_desc).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The flag is stored on the data item, so it survives view recycling.
                    // notifyItemChanged rebinds only the row at the position captured in this
                    // bind.
                    member.isExpand = !member.isExpand
                    notifyItemChanged(position)
                }

            })
        }
    }

}
