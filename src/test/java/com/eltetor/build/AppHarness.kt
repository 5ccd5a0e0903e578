package com.eltetor.build

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Test harness: the stand-in backend behind the JVM's proxy setting, and looper helpers. */
object AppHarness {
    /** The controller of the last HomeActivity that [home] opened, to pause and resume it as leaving and coming back does. */
    lateinit var homeController: org.robolectric.android.controller.ActivityController<com.eltetor.build.activities.HomeActivity>

    val server: StubServer by lazy {
        StubServer.start(0).also {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", it.port.toString())
        }
    }

    /** Runs the main looper (and its clock) until [done] holds, while background calls finish. */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        // The timeout is wall-clock time. Each round also advances the looper clock by 100 ms, so
        // delayed posts run sooner than in real time.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            // Gives background threads time to post.
            Thread.sleep(20)
        }
        // Callers that only want to pass time use a predicate that is always false.
        return false
    }

    /** The texts and hints a user sees in [view], in layout order. */
    fun texts(view: View): List<String> {
        // Invisible and gone subtrees are skipped.
        if (view.visibility != View.VISIBLE) return emptyList()
        if (view is TextView) {
            val t = view.text?.toString().orEmpty()
            // An empty EditText shows as its hint in brackets, e.g. "[hint]"; blank entries are
            // dropped.
            return listOf(if (t.isEmpty() && view is EditText) "[${view.hint ?: ""}]" else t).filter { it.isNotBlank() }
        }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    fun screenshot(root: View, name: String): File {
        // At least 1×1, since createBitmap rejects zero sizes before layout.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // Relative to the working directory.
        val file = File("target/screens/$name.png").also { it.parentFile.mkdirs() }
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun show(activity: Activity, name: String) = show(activity.window.decorView, name)

    fun show(root: View, name: String) {
        println("== $name: " + texts(root).joinToString(" | "))
        println("   screenshot: " + screenshot(root, name))
    }
}

/** Logs [mobile] in through the app's own view model and stores the session as LoginActivity does. */
fun AppHarness.login(mobile: String = "13800000000", password: String = "123456"): com.eltetor.build.entities.resp.LoginResp {
    // Touching server starts it and sets the proxy before any request.
    server
    com.eltetor.build.utils.PreferenceUtil.putBoolean("isUsedApp", true)
    val vm = com.eltetor.build.api.ApiViewModel()
    vm.sendCode(mobile)
    waitFor { vm.sendCodeResp.value != null }
    // A missing code is sent as "".
    vm.doLogin(mobile, password, server.smsCode(mobile) ?: "", "")
    waitFor { vm.loginResp.value != null }
    val resp = vm.loginResp.value!!
    check(resp.isSuccess) { "login failed: " + resp.errorMsg }
    com.eltetor.build.utils.PreferenceUtil.putString("loginInfo", com.eltetor.build.utils.GsonUtil.toJson(resp))
    return resp
}

/** Logs in and opens HomeActivity, waiting until its reference data has loaded and its tabs are built. */
fun AppHarness.home(mobile: String = "13800000000"): com.eltetor.build.activities.HomeActivity {
    login(mobile)
    val home = org.robolectric.Robolectric.buildActivity(com.eltetor.build.activities.HomeActivity::class.java).also { homeController = it }.setup().get()
    // Waits for the reference data and the tab fragments.
    check(waitFor { com.eltetor.build.utils.Constant.netProjects.isNotEmpty() && home.supportFragmentManager.fragments.isNotEmpty() }) { "home did not load" }
    // An extra second of looper time for remaining posts.
    waitFor(1000) { false }
    return home
}

/** Downloads the config file with the app's own downloader, as SplashActivity does, so screens find their labels. */
fun AppHarness.loadConfig() {
    // Sets the proxy before the download starts.
    server
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    // Set by a callback on the main looper, which waitFor runs.
    var done = false
    // Goes through the proxy to the stub server.
    com.eltetor.build.api.ApiManager.downLoadFile("http://203.0.113.10/assets/i18n/zh-CN.json",
        java.io.File(com.eltetor.build.utils.Utils.getConfigCacheRootPath(app) + "/config.json"),
        object : com.eltetor.build.http.download.FileDownloadCallback {
            override fun onFileStart() {}
            override fun onFileProgress(progress: Int, networkSpeed: Long) {}
            override fun onFileDone() { done = true }
            override fun onFileFailure() {}
        }).execute()
    check(waitFor { done }) { "config not downloaded" }
}

/** The text of the latest toast (the app's toasts carry a custom view). */
fun AppHarness.toastText(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view
    ?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()
