/*
 * Runs the login screen: it fills labels from configuration keys, and a consent toggle gates
 * requesting a verification code, opening password reset and logging in. Tapping the get-code
 * label checks the phone field and calls mViewModel.sendCode. The sendCodeResp observer then
 * starts a 90-second countdown that keeps the button disabled. doLogin checks the phone, password
 * and code fields before calling mViewModel.doLogin. On success, the loginResp observer binds push
 * in the background, saves the response as JSON, opens HomeActivity and finishes. The isAgree flag
 * and the countdown job are state shared by the handlers.
 */
package com.eltetor.build.activities

import android.Manifest
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.api.ApiConfig
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.PreferenceUtil
import com.eltetor.build.utils.Utils
import com.eltetor.build.utils.toast
import com.mpaas.mps.adapter.api.MPPush
import kotlinx.android.synthetic.main.activity_login_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {

    /**
     * Request code passed with the storage permission request in afterView.
     */
    val PERMISSION_REQUEST_CODE = 10086

    override fun getMainContentResId(): Int = R.layout.activity_login_layout

    /**
     * Created on first access, which happens when initListener registers the observers.
     */
    private val mViewModel: ApiViewModel by lazy {
        ViewModelProvider(this).get(ApiViewModel::class.java)
    }

    override fun getToolBarResID(): Int = 0

    /**
     * Starts false, so the user must tap tv_login_notice once before getting a code, resetting the
     * password or logging in.
     */
    var isAgree: Boolean = false

    /**
     * Holds the running countdown so that a new countdown or onDestroy can cancel it.
     */
    var job : Job? = null

    /**
     * initListener runs first so that click handlers and observers are registered before the
     * permission prompt appears. The labels are then filled from configuration.
     */
    override fun afterView() {
        initListener()
        // Runtime permission requests exist only from API 23 onward, so older devices skip the
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
        }
        initViewByConfig()
    }

    private fun initViewByConfig(){
        et_phone.hint = Utils.getConfigValueByKey(this,"mobile.label")
        et_psw.hint = Utils.getConfigValueByKey(this,"password.label")
        tv_get_verify.text = Utils.getConfigValueByKey(this,"mfa.getmfa")
        tv_app_name.text =  Utils.getConfigValueByKey(this,"general.appname")
        tv_agree.text = Utils.getConfigValueByKey(this,"login.disclaimer")
        tv_privacy.text = Utils.getConfigValueByKey(this,"login.privacy")
        tv_login_notice.text = Utils.getConfigValueByKey(this,"login.footerhint")
        et_verify.hint =  Utils.getConfigValueByKey(this,"mfa.label")
        tv_login.text = Utils.getConfigValueByKey(this,"login.label")

        tv_agree.setOnClickListener {
            val intent = Intent(mContext, WebActivity::class.java)
            intent.putExtra("urlName", tv_agree.text.toString())
            // The page URL is ApiConfig.BASE_URL plus a fixed path, and the label text is passed
            // as "urlName".
            intent.putExtra("url", ApiConfig.BASE_URL + "assets/i18n/disclaimer")
            startActivity(intent)
        }

        tv_privacy.setOnClickListener {
            val intent = Intent(mContext, WebActivity::class.java)
            intent.putExtra("urlName", tv_privacy.text.toString())
            intent.putExtra("url", ApiConfig.BASE_URL + "assets/i18n/privacy")
            startActivity(intent)
        }
        // Each tap flips isAgree and swaps the left drawable to match the new state.
        tv_login_notice.setOnClickListener {
            if(isAgree){
                isAgree = false
                tv_login_notice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_un_agree, 0, 0, 0)
            }else{
                isAgree = true
                tv_login_notice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_agree_icon, 0, 0, 0)
            }
        }
    }

    private fun initListener() {
        tv_get_verify.setOnClickListener {
            if(isAgree){
                // An empty field or any length other than 11, such as a 10-character entry, shows
                // the configured error and returns without sending.
                if(TextUtils.isEmpty(et_phone.text.toString()) || et_phone.text.toString().length != 11){
                    toast(Utils.getConfigValueByKey(this, "mobile.errorhint"))
                    return@setOnClickListener
                }
                mViewModel.sendCode(et_phone.text.toString())
                // The loading indicator is hidden again in the sendCodeResp observer.
                showBaseLoading()
            }else{
                toast("请先勾选同意${Utils.getConfigValueByKey(this, "login.disclaimer")}和${Utils.getConfigValueByKey(this, "login.privacy")}")
            }
        }

        mViewModel.loginResp.observe(this, Observer {
            hideBaseLoading()
            if (it.isSuccess) {
                // Binding runs on IO and its exceptions are only logged, so navigation below
                // continues without waiting for it or failing with it.
                GlobalScope.launch(Dispatchers.IO){
                    try {
                        val pb = MPPush.bind(mContext,it.mobile, Constant.pushToken)
                        Log.e("------>","绑定结果--->"+pb.success+"----"+pb.code)
                    }catch (e: java.lang.Exception){
                        Log.e("------>","绑定日志--->"+e.toString())
                    }

                }
                // The whole response is stored under "loginInfo" before HomeActivity starts.
                // finish() keeps this screen out of the back stack.
                PreferenceUtil.putString("loginInfo",GsonUtil.toJson(it))
                val intent = Intent(mContext, HomeActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                // The mobile and password error keys show the same message, and any unrecognised
                // key shows a generic one.
                if (it.errorMsg == "error.mfa.code") {
                    toast("验证码错误")
                } else if (it.errorMsg == "error.account.mobile") {
                    toast("账号密码有误")
                } else if (it.errorMsg == "error.account.password") {
                    toast("账号密码有误")
                } else {
                    toast("未知错误")
                }
            }
        })

        mViewModel.sendCodeResp.observe(this, Observer {
            hideBaseLoading()
            if (it.isSuccess) {
                toast("验证码发送成功")
                // The countdown starts only after a successful send, so a failed request leaves
                // the button enabled.
                downTime()
            } else {
                toast(it.errorMsg)
            }
        })

        tv_forget.setOnClickListener {
            if(isAgree){
                val intent = Intent(mContext, UpdatePswActivity::class.java)
                startActivity(intent)
            }else{
                toast("请先勾选同意${Utils.getConfigValueByKey(this, "login.disclaimer")}和${Utils.getConfigValueByKey(this, "login.privacy")}")
            }
        }
    }

    // Counts down 90 seconds before another code can be requested
    private fun downTime() {
        // Stays disabled until updateDownTime receives the final tick.
        tv_get_verify.isEnabled = false

        job?.cancel()
        job = GlobalScope.launch(Dispatchers.IO) {
            flow {
                // The inclusive range emits 91 values, 90 down to 0, one second apart, so 0
                // arrives about 90 seconds after the first value.
                for (i in 0..90) {
                    emit(90 - i)
                    delay(1000)
                }
            }.collect {
                // Collection runs on IO, so each view update is posted to the main dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    updateDownTime(it, it == 0)
                }
            }
        }
        // launch with the default start mode has already started the job, so this call has no
        // further effect.
        job?.start()
    }

    internal fun updateDownTime(second: Int, isEnd: Boolean) {
        if (!isEnd) {
            // For example, second = 42 shows "剩余42秒".
            tv_get_verify.text = "剩余" + second + "秒"
        } else {
            // The final tick (0) restores the configured label and re-enables the button.
            tv_get_verify.text = Utils.getConfigValueByKey(this,"mfa.getmfa")
            tv_get_verify.isEnabled = true
        }
    }

    /**
     * Takes a View so that it can act as a click handler. The fields are checked in the order
     * phone, password, code, and the first failure shows its message and returns.
     */
    fun doLogin(view: View) {
        if(isAgree){
            if(TextUtils.isEmpty(et_phone.text.toString()) || et_phone.text.toString().length != 11){
                toast(Utils.getConfigValueByKey(this, "mobile.errorhint"))
                return
            }
            if(TextUtils.isEmpty(et_psw.text.toString())) {
                toast(Utils.getConfigValueByKey(this, "password.error"))
                return
            }
            if(TextUtils.isEmpty(et_verify.text.toString())){
                toast(Utils.getConfigValueByKey(this, "mfa.error"))
                return
            }
            // A null push token is sent as an empty string.
            mViewModel.doLogin(et_phone.text.toString(),et_psw.text.toString(),et_verify.text.toString(), Constant.pushToken ?: "")
            showBaseLoading()
        }else{
            toast("请先勾选同意${Utils.getConfigValueByKey(this, "login.disclaimer")}和${Utils.getConfigValueByKey(this, "login.privacy")}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown runs in GlobalScope, so it is cancelled here to stop updates after the
        // activity is gone.
        job?.cancel()
    }
}
