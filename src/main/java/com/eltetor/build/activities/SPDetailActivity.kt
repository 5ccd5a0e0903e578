/*
 * Approval detail screen with two mutually exclusive choices, normal and not normal, plus a commit
 * button. Picking not normal reveals a reason field. Commit refuses an empty reason in that case,
 * and otherwise shows a completion toast and closes without sending any data.
 */
package com.eltetor.build.activities

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.utils.toast
import kotlinx.android.synthetic.main.activity_shenpi_layout.*
import kotlinx.android.synthetic.main.public_title_layout.*

class SPDetailActivity : BaseActivity() {
    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_shenpi_layout
    }

    override fun afterView() {
        ll_back.setOnClickListener { finish() }
        tv_title_content.text = "审批详情"
        initValue()
    }

    private fun initValue(){
        // Each handler restyles both buttons so that only one looks selected, and the visibility
        // of ll_reason is the only record of the choice that commit later reads.
        tv_normal.setOnClickListener {
            tv_normal.setBackgroundResource(R.drawable.black_radius_2_bg)
            tv_normal.setTextColor(Color.parseColor("#ffffff"))
            tv_not_normal.setBackgroundResource(R.drawable.black_empty_solid_radius_2_bg)
            tv_not_normal.setTextColor(Color.parseColor("#0d0d0d"))
            ll_reason.visibility = View.GONE
        }
        tv_not_normal.setOnClickListener {
            tv_normal.setBackgroundResource(R.drawable.black_empty_solid_radius_2_bg)
            tv_normal.setTextColor(Color.parseColor("#0d0d0d"))
            tv_not_normal.setBackgroundResource(R.drawable.black_radius_2_bg)
            tv_not_normal.setTextColor(Color.parseColor("#ffffff"))
            ll_reason.visibility = View.VISIBLE
        }

        tv_sp_commit.setOnClickListener {
            // A reason is required only while the reason row is visible; before either button is
            // tapped, this check follows the row's initial visibility in the layout.
            if (ll_reason.visibility == View.VISIBLE){
                if (TextUtils.isEmpty(et_reason.text.toString())){
                    toast("请填写不通过原因!")
                    return@setOnClickListener
                }
            }
            toast("审核完成!")
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
    }
}
