package com.eltetor.build.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.app.AlertDialog
import com.alipay.pushsdk.data.MPPushMsg
import com.eltetor.build.BaseActivity
import com.eltetor.build.BaseApplication
import com.eltetor.build.R
import com.eltetor.build.api.ApiConfig
import com.eltetor.build.api.ApiManager
import com.eltetor.build.entities.event.JumpEvent
import com.eltetor.build.http.download.FileDownloadCallback
import com.eltetor.build.http.download.FileDownloadTask
import com.eltetor.build.utils.BaseActivityManager
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.PreferenceUtil
import com.eltetor.build.utils.Utils
import com.eltetor.build.views.LoadingDialog
import com.eltetor.build.views.SplashNoticeDialog
import kotlinx.android.synthetic.main.activity_splash.*
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Implements the download callback so the config task reports here, and the notice dialog's
 * listener so the agreement answer arrives in isAgree.
 */
class SplashActivity : BaseActivity(), FileDownloadCallback ,SplashNoticeDialog.SplashNoticeListener{

    override fun getMainContentResId(): Int {
        return R.layout.activity_splash
    }

    override fun getToolBarResID(): Int {
        return 0
    }

    private val loadingDialog : LoadingDialog by lazy { LoadingDialog(this, R.style.no_trans_dialog) }

    private val mDialog : SplashNoticeDialog by lazy { SplashNoticeDialog(mContext , R.style.custom_dialog ,this) }

    /**
     * Kept so that onDestroy can cancel a download still running when the activity goes away.
     */
    private var task: FileDownloadTask? = null


    override fun afterView() {
        initFirst()
    }

    private fun initFirst(){
        // Only a stored true counts as agreed; null or false shows the notice dialog.
        val isUsedApp: Boolean? = PreferenceUtil.getBoolean("isUsedApp")
        if (isUsedApp == true){//已同意过用户协议
            BaseApplication.mInstance.initThird()
            // The flag carried by the jump event is true when more than one activity is already on
            // the stack.
            dealWebAction(BaseActivityManager.getInstance().getActivityStack().size > 1)
            // A splash that is not the task root stops after posting the jump event and never
            // downloads the config.
            if (!isTaskRoot) {
                finish()
                return
            }
            initConfig() //初始化
        }else{
            mDialog.show()
        }


    }



    private fun initConfig(){
        clearBadge()
        loadingDialog.show()
        // The file lands as config.json under the config cache root path, and the callbacks below
        // drive the rest of startup.
        task = ApiManager.downLoadFile(ApiConfig.BASE_URL + ApiConfig.GET_RESOURCE,File(Utils.getConfigCacheRootPath(this)+"/config.json"),this)
        task?.execute()
    }


    override fun onFileStart() {
        //nothing to do
    }

    override fun onFileProgress(progress: Int, networkSpeed: Long) {
    }

    override fun onFileDone() {

        this.initComplete()
        loadingDialog.dismiss()

    }

    override fun onFileFailure() {
        loadingDialog.dismiss()
        // No retry is offered: the only button finishes this activity.
        AlertDialog.Builder(this).setTitle("提示").setMessage("资源文件下载失败!").setPositiveButton("确定"){
            _,_ ->
            finish()
        }.create().show()

    }

    private fun initComplete(){
        tv_app_name.text = Utils.getConfigValueByKey(this,"general.apptilte")
        tv_company.text = Utils.getConfigValueByKey(this,"general.copyright")

        val fadeIn = AlphaAnimation(0.1f, 1.0f)
        fadeIn.duration = 2000
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // Null login info leads to LoginActivity, anything else to HomeActivity, and the
                // splash finishes either way so back does not return to it.
                if (Constant.getLocalLoginInfo() == null) {
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })
        content_view.startAnimation(fadeIn)
    }

    override fun onDestroy() {
        super.onDestroy()
        task?.cancel(true)
        loadingDialog.dismiss()
    }

    override fun isAgree(bol: Boolean) {
        if (bol){
            // Saving the flag first means later launches skip the dialog; the steps after it match
            // the agreed branch of initFirst, and declining just closes the activity.
            PreferenceUtil.putBoolean("isUsedApp", true)
            BaseApplication.mInstance.initThird()
            dealWebAction(BaseActivityManager.getInstance().getActivityStack().size > 1)
            if (!isTaskRoot) {
                finish()
                return
            }
            initConfig() //初始化
        }else{
            finish()
        }
    }


    private fun dealWebAction(isNow : Boolean){
        if (intent != null) {
            // Without a push extra the event is still posted, with an empty url and null params.
            val mPushMsg = getIntent().getParcelableExtra<MPPushMsg>("mp_push_msg")
            val url = mPushMsg?.url ?: ""
            val params = mPushMsg?.params
            val jumpEvent = JumpEvent(url, params, isNow)
            // Posted as sticky, so a subscriber that registers later still receives the last jump.
            EventBus.getDefault().postSticky(jumpEvent)
        }
    }

    private fun clearBadge(){
        try {
            val bundle = Bundle()
            bundle.putString("package", "cn.govproject.build")
            bundle.putString("class", "com.eltetor.build.activities.SplashActivity")
            bundle.putInt("badgenumber", 0)
            // Asks the launcher badge provider at this URI to set the badge count for the named
            // component to zero; the local count is saved only if that call does not throw, and
            // any exception is ignored.
            this.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),"change_badge",null,bundle)
            PreferenceUtil.putInt("badgenumber", 0)
        }catch (e : Exception){

        }
    }
}
