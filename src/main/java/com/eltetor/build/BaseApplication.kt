package com.eltetor.build

import android.app.Application
import com.eltetor.build.utils.Constant
import com.mpaas.mps.adapter.api.MPPush

class BaseApplication : Application() {

    companion object {
        /**
         * Set in onCreate before any activity runs; reading it earlier throws.
         */
        lateinit var mInstance: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }

    /**
     * Starts the third-party SDKs; called only once the user has agreed to the privacy terms.
     */
    fun initThird() {
        // Each token the callback delivers replaces Constant.pushToken.
        MPPush.init(this) { token -> Constant.pushToken = token }
    }
}
