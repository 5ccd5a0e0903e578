/*
 * Shows the signed-in user's account page and runs the logout flow. afterView wires the logout and
 * password-change clicks, observes the view model's loginResp, then fills the labels from config
 * values and the locally stored login info. A logout click shows the host activity's loading view
 * and calls loginOut. When loginResp reports success, push is unbound in a background coroutine,
 * every activity is finished, the stored token and login info are removed and the login screen is
 * started; a failure shows the error message as a toast.
 */
package com.eltetor.build.fragment

import android.content.Intent
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.eltetor.build.BaseActivity
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.activities.LoginActivity
import com.eltetor.build.activities.UpdatePswActivity
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.utils.BaseActivityManager
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.PreferenceUtil
import com.eltetor.build.utils.Utils
import com.eltetor.build.utils.toast
import com.mpaas.mps.adapter.api.MPPush
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MineFragment : BaseFragment() {
    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first use, so the
     * observer in afterView and doLoginOut share one instance.
     */
    private val mViewModel: ApiViewModel by lazy { ViewModelProvider(this).get(ApiViewModel::class.java) }


    override fun createTitle(): Int {
        return 0
    }

    override fun createView(): Int {
        return R.layout.fragment_mine
    }

    override fun afterView() {
        findViewById<TextView>(R.id.tv_login_out).setOnClickListener {
            doLoginOut()
        }
        findViewById<RelativeLayout>(R.id.rl_update).setOnClickListener {
            val intent = Intent(mContext, UpdatePswActivity::class.java)
            startActivity(intent)
        }

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; the loading view
        // shown by doLoginOut is hidden here on both outcomes.
        mViewModel.loginResp.observe(viewLifecycleOwner, Observer {
            // Drops the response if the fragment is no longer attached, because the next line
            // needs the host activity.
            if (activity == null) return@Observer
            (activity as BaseActivity).hideBaseLoading()
            if (it.isSuccess) {
                //解除推送绑定
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        // The unbind runs on Dispatchers.IO and is not awaited, so the cleanup
                        // below goes ahead without its result; its errors are only logged.
                        val result = MPPush.unbind(mContext, Constant.getLocalLoginInfo()?.mobile, Constant.pushToken)
                        Log.e("------>", "解绑结果--->${result.success}")
                    } catch (e: Exception) {
                        Log.e("------>", "解绑结果失败--->${e.toString()}")
                    }
                }

                //关闭所有的activity
                BaseActivityManager.getInstance().finishAllActivity()
                //清空登录数据
                PreferenceUtil.removeValueWithKey("AuthToken")
                PreferenceUtil.removeValueWithKey("loginInfo")
                //回到登录页面
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            } else {
                toast(it.errorMsg)
            }
        })

        initViewByConfig()

    }

    private fun initViewByConfig() {
        // Label texts come from config keys through Utils.getConfigValueByKey.
        findViewById<TextView>(R.id.tv_update_psw).text = Utils.getConfigValueByKey(mContext, "account.pwdchange")
        findViewById<TextView>(R.id.tv_login_out).text = Utils.getConfigValueByKey(mContext, "account.logout")
        findViewById<TextView>(R.id.tv_version).text = "版本信息:${mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionName}"
        val sb = StringBuffer()
        // Joins role names with commas: roles A, B and C give "A,B,C". With no login info or no
        // role list the label stays empty.
        Constant.getLocalLoginInfo()?.role?.run {
            forEachIndexed { index, it ->
                if (index == 0) {
                    sb.append(it.name)
                } else {
                    sb.append(",${it.name}")
                }
            }
        }
        findViewById<TextView>(R.id.tv_choose_role).text = sb.toString()
        findViewById<TextView>(R.id.tv_name_one).text = Constant.getLocalLoginInfo()?.name
        findViewById<TextView>(R.id.tv_phone).text = Constant.getLocalLoginInfo()?.mobile
        findViewById<TextView>(R.id.tv_em).text = Constant.getLocalLoginInfo()?.email
        // If dept is null, the string template writes "null" after the prefix.
        findViewById<TextView>(R.id.tv_dept).text = "所属:${Constant.getLocalLoginInfo()?.dept?.name}"
    }

    /**
     * Casts the host to BaseActivity; the loading view stays up until loginResp emits.
     */
    private fun doLoginOut() {
        (activity as BaseActivity).showBaseLoading()
        mViewModel.loginOut()
    }
}
