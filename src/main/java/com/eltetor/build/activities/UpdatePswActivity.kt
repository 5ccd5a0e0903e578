/*
 * A password-change screen checks that the phone field holds 11 characters, asks ApiViewModel to
 * send a verification code, then submits the phone, new password, confirmation and code. Each
 * request shows the base loading indicator, and LiveData observers registered in initListener hide
 * it and report success or the error. After a code is sent, a 90-second countdown runs in the Job
 * kept in `job`. It updates the code button once per second and re-enables it at zero. downTime
 * cancels any earlier countdown before starting a new one, and onDestroy cancels it too. Labels,
 * hints and validation messages come from Utils.getConfigValueByKey.
 */
package com.eltetor.build.activities

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.utils.Utils
import com.eltetor.build.utils.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class UpdatePswActivity : BaseActivity() {

    /**
     * Created lazily on first use, so the observers and both requests share one ApiViewModel
     * scoped to this activity.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this).get(ApiViewModel::class.java)
    }

    /**
     * Holds the running countdown so that a repeated code request or onDestroy can cancel it.
     */
    var job: Job? = null

    /**
     * initViewByConfig sets the code button's configured label, and updateDownTime restores that
     * same label when the countdown ends.
     */
    override fun afterView() {
        initTitle()
        initListener()
        initViewByConfig()
    }

    private fun initTitle() {
        // The toolbar's back control is hidden; leaving the screen goes through the tv_go_back
        // button instead.
        findViewById<LinearLayout>(R.id.ll_back).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_title_content).text = "修改密码"
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_go_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_do_update).setOnClickListener {
            doUpdate()
        }

        findViewById<TextView>(R.id.tv_get_verify).setOnClickListener {
            // An empty field also fails the length check, since length 0 is not 11. Only the
            // length is checked, so for example "1380013800" (10 characters) shows the hint, while
            // any 11 characters pass.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString()) || findViewById<EditText>(
                    R.id.et_phone
                ).text.toString().length != 11
            ) {
                toast(Utils.getConfigValueByKey(this@UpdatePswActivity, "mobile.errorhint"))
            } else {
                mViewModel.sendCode(findViewById<EditText>(R.id.et_phone).text.toString())
                // The loading indicator is hidden by the sendCodeResp observer whether the send
                // succeeds or fails.
                showBaseLoading()
            }
        }
        mViewModel.sendCodeResp.observe(this, { resp ->
            hideBaseLoading()
            if (resp.isSuccess) {
                toast("验证码发送成功")
                // The countdown starts only after a successful send, so a failed send leaves the
                // button usable.
                downTime()
            } else {
                toast(resp.errorMsg)
            }
        })

        mViewModel.updateResp.observe(this, { resp ->
            hideBaseLoading()
            if (resp.isSuccess) {
                toast("修改成功")
                finish()
            } else {
                toast("修改失败:${resp.errorMsg}")
            }
        })
    }

    private fun downTime() {
        // Stays disabled until updateDownTime receives isEnd as true.
        findViewById<TextView>(R.id.tv_get_verify).isEnabled = false
        if (job != null) {
            job?.cancel()
        }
        // The flow emits 90, 89 … 0 at one-second intervals, which is 91 values in about 90
        // seconds. Each value is posted to the main dispatcher because views must not be touched
        // from the IO thread.
        job = GlobalScope.launch(Dispatchers.IO) {
            flow {
                repeat(91) {
                    emit(90 - it)
                    delay(1000)
                }
            }.collect {
                GlobalScope.launch(Dispatchers.Main) {
                    updateDownTime(it, it == 0)
                }
            }
        }
        job?.start()
    }

    /**
     * second is only shown while counting; the final value 0 arrives with isEnd true, so the label
     * is restored instead of showing 0.
     */
    internal fun updateDownTime(second: Int, isEnd: Boolean) {
        if (!isEnd) {
            findViewById<TextView>(R.id.tv_get_verify).text = "剩余${second}秒"
        } else {
            findViewById<TextView>(R.id.tv_get_verify).text =
                Utils.getConfigValueByKey(this@UpdatePswActivity, "mfa.getmfa")
            findViewById<TextView>(R.id.tv_get_verify).isEnabled = true
        }
    }

    private fun initViewByConfig() {
        findViewById<EditText>(R.id.et_phone).hint =
            Utils.getConfigValueByKey(this, "mobile.label")
        findViewById<EditText>(R.id.et_psw).hint =
            Utils.getConfigValueByKey(this, "password.newpwd")
        findViewById<EditText>(R.id.et_re_psw).hint =
            Utils.getConfigValueByKey(this, "password.confirmpwd")
        findViewById<TextView>(R.id.tv_get_verify).text =
            Utils.getConfigValueByKey(this, "mfa.getmfa")
        findViewById<TextView>(R.id.tv_go_back).text =
            Utils.getConfigValueByKey(this, "general.backward")
        findViewById<TextView>(R.id.tv_do_update).text =
            Utils.getConfigValueByKey(this, "password.modifypwd")
        findViewById<EditText>(R.id.et_verify).hint =
            Utils.getConfigValueByKey(this, "mfa.label")
    }

    /**
     * The checks run in order: phone length, non-empty password, password equals confirmation,
     * then non-empty code. The first one that fails shows its configured message and nothing is
     * sent.
     */
    private fun doUpdate() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString()) || findViewById<EditText>(
                R.id.et_phone
            ).text.toString().length != 11
        ) {
            toast(Utils.getConfigValueByKey(this@UpdatePswActivity, "mobile.errorhint"))
        } else {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_psw).text.toString())) {
                toast(Utils.getConfigValueByKey(this@UpdatePswActivity, "password.error"))
            } else if (findViewById<EditText>(R.id.et_psw).text.toString() != findViewById<EditText>(
                    R.id.et_re_psw
                ).text.toString()
            ) {
                toast(
                    Utils.getConfigValueByKey(
                        this@UpdatePswActivity,
                        "password.errornotsame"
                    )
                )
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_verify).text.toString())) {
                toast(
                    Utils.getConfigValueByKey(this@UpdatePswActivity, "mfa.error")
                )
            } else {
                // Both the password and its confirmation are passed on, even though they were
                // already checked to be equal.
                mViewModel.updatePsw(
                    findViewById<EditText>(R.id.et_phone).text.toString(),
                    findViewById<EditText>(R.id.et_psw).text.toString(),
                    findViewById<EditText>(R.id.et_re_psw).text.toString(),
                    findViewById<EditText>(R.id.et_verify).text.toString()
                )
                showBaseLoading()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops the flow, so no further countdown ticks are emitted once the
        // activity is gone.
        job?.cancel()
    }

    /**
     * These three overrides give BaseActivity the content layout, the toolbar layout and the title
     * color.
     */
    override fun getMainContentResId(): Int {
        return R.layout.activity_update_psw_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun setTitleColor(): Int {
        return R.color.main_blue
    }
}
