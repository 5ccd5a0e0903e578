/*
 * Runs the start, consent, login, password, profile, logout, home-tab and deep-link flows end to
 * end under Robolectric against `AppHarness.server`. `AccountKit` gathers the shared steps. It
 * drains started intents until a wanted activity appears, watches toasts, and points the HTTP
 * proxy at a closed port for failure cases. It also empties the OkHttp connection pool held by
 * `CoreHttpManager` so a changed proxy takes effect. Each test starts with an empty activity
 * stack. Afterwards the sticky `JumpEvent` is removed and any SMS countdown the test started is
 * cancelled. The password test puts the old password back in a `finally` block so later logins
 * keep working.
 */
package com.eltetor.build

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.alipay.pushsdk.data.MPPushMsg
import com.eltetor.build.activities.HomeActivity
import com.eltetor.build.activities.LoginActivity
import com.eltetor.build.activities.MineActivity
import com.eltetor.build.activities.ProjectDetailActivity
import com.eltetor.build.activities.SplashActivity
import com.eltetor.build.activities.UpdatePswActivity
import com.eltetor.build.activities.WebActivity
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.event.JumpEvent
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.fragment.DealFragment
import com.eltetor.build.fragment.FucFragment
import com.eltetor.build.fragment.MapFragment
import com.eltetor.build.fragment.MineFragment
import com.eltetor.build.fragment.ProjectFragment
import com.eltetor.build.http.CoreHttpManager
import com.eltetor.build.utils.BaseActivityManager
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.PreferenceUtil
import com.mpaas.push.external.hms5.BridgeActivity
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** Helpers shared by the account and HTTP tests. */
internal object AccountKit {
    /** Waits until [cls] is started and returns its intent; other starts (permission request, push bridge) are skipped. */
    fun started(cls: Class<*>, timeoutMs: Long = 10000): Intent? {
        // Intents are drained from the application's shadow, so starts made from any activity are
        // seen.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        AppHarness.waitFor(timeoutMs) {
            // `generateSequence` stops at the first null, so each poll consumes queued intents up
            // to the match. Intents that do not match are dropped and are not seen by later calls.
            found = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        // Null when no start of `cls` came within `timeoutMs`.
        return found
    }

    fun toast(): String? = AppHarness.toastText()

    fun waitToast(text: String) = AppHarness.waitFor { toast() == text }

    /** The text of the first toast shown after [action] (null if none comes). */
    fun nextToast(action: () -> Unit): String? {
        // The count is taken before the action, so a toast already shown with the same text does
        // not count as the answer.
        val shown = ShadowToast.shownToastCount()
        action()
        return if (AppHarness.waitFor { ShadowToast.shownToastCount() > shown }) toast() else null
    }

    fun type(root: android.app.Activity, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /** Runs [block] with the proxy pointed at a closed port (pooled connections dropped), then restores it. */
    fun <T> withClosedProxy(block: () -> T): T {
        AppHarness.server
        val port = System.getProperty("http.proxyPort")
        // A `ServerSocket` on port 0 takes a free port and is closed at once, so connections to
        // that proxy port are refused.
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        // Without eviction, a pooled connection opened earlier could still carry the requests past
        // the closed port.
        evictConnections()
        try {
            return block()
        } finally {
            // The `finally` block restores the port and evicts again even when `block` throws, so
            // later tests reach the server.
            System.setProperty("http.proxyPort", port)
            evictConnections()
        }
    }

    fun evictConnections() {
        // Reads, by reflection, the delegate behind `CoreHttpManager`'s lazy `client`, with a null
        // receiver as for a static field. It then empties that `OkHttpClient`'s connection pool.
        // Reading `value` creates the client if it did not exist yet.
        val field = CoreHttpManager::class.java.getDeclaredField("client\$delegate").apply { isAccessible = true }
        ((field.get(null) as Lazy<*>).value as OkHttpClient).connectionPool.evictAll()
    }

    /** Sets [mobile]'s password through the view model (used to restore it). */
    fun setPassword(mobile: String, password: String) {
        val vm = ApiViewModel()
        // A code is requested first so the server holds one for this number, which `smsCode` reads
        // back.
        vm.sendCode(mobile)
        AppHarness.waitFor { vm.sendCodeResp.value != null }
        // An empty code is sent when the server holds none.
        vm.updatePsw(mobile, password, password, AppHarness.server.smsCode(mobile) ?: "")
        // Throws unless an update response arrives in time and reports success.
        check(AppHarness.waitFor { vm.updateResp.value != null } && vm.updateResp.value!!.isSuccess) { "password not set" }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartAndAccountTest {

    @Before
    fun freshStart() {
        // A new app process: no activities left over from earlier tests.
        BaseActivityManager.getInstance().getActivityStack().clear()
    }

    /** The SMS countdowns this test's screens started; they tick on a background coroutine for 90 s, so each stops with its test. */
    private val countdowns = mutableListOf<() -> Job?>()

    @After
    fun dropJump() {
        // A sticky `JumpEvent` left behind would otherwise be handed to the next test's home
        // screen.
        EventBus.getDefault().removeStickyEvent(JumpEvent::class.java)
        // Each lambda reads its screen's job only now, after any countdown has started. The
        // null-safe `cancel` skips screens that never started one.
        countdowns.forEach { it()?.cancel() }
    }

    /**
     * Returns each clickable span with the text it covers, ordered by where it starts, so spans
     * line up with their order in the text.
     */
    private fun clickableSpans(tv: TextView): List<Pair<String, ClickableSpan>> {
        val text = tv.text as Spanned
        return text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() to it }
    }

    @Test
    fun consentDialogLinksOpenWebPagesAndDisagreeCloses() {
        AppHarness.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The consent dialog cannot be cancelled, so back does not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable)
        val spans = clickableSpans(dialog.findViewById(R.id.tv_splash_notice))
        assertEquals(listOf("《服务协议》", "《隐私政策》"), spans.map { it.first })
        val urls = listOf("服务协议" to "http://203.0.113.10/assets/i18n/disclaimer", "隐私政策" to "http://203.0.113.10/assets/i18n/privacy")
        // Span i must start `WebActivity` with name and url extras equal to `urls[i]`.
        spans.forEachIndexed { i, (_, span) ->
            span.onClick(dialog.findViewById(R.id.tv_splash_notice))
            val intent = shadowOf(splash).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component?.className)
            assertEquals(urls[i], intent.getStringExtra("urlName") to intent.getStringExtra("url"))
        }
        // `WebActivity` built from those extras must show the name as its title and load the url
        // with JavaScript enabled.
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("urlName", "服务协议").putExtra("url", urls[0].second)).setup().get()
        assertEquals("服务协议", web.findViewById<TextView>(R.id.tv_title_content).text.toString())
        val webView = web.findViewById<WebView>(R.id.web_view)
        assertEquals(urls[0].second, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        // Declining finishes the splash screen and leaves `isUsedApp` false.
        dialog.findViewById<View>(R.id.tv_un_agree).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(PreferenceUtil.getBoolean("isUsedApp"))

        // The login screen links to the same two pages, but passes the name with its 《》 marks
        // kept.
        AppHarness.loadConfig()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val pages = listOf(R.id.tv_agree, R.id.tv_privacy).map {
            login.findViewById<View>(it).performClick()
            shadowOf(login).nextStartedActivity
        }
        assertEquals(listOf("《服务协议》" to urls[0].second, "《隐私政策》" to urls[1].second),
            pages.map { it.getStringExtra("urlName") to it.getStringExtra("url") })
    }

    @Test
    fun startDownloadsConfigAndRoutesByStoredLogin() {
        AppHarness.server
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Agreeing stores `isUsedApp` and, with no stored login, routes to the login screen and
        // finishes the splash screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(PreferenceUtil.getBoolean("isUsedApp"))
        assertNotNull(AccountKit.started(LoginActivity::class.java))
        assertEquals("重点项目管理", first.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertTrue(first.isFinishing)

        // With a stored login, a new splash screen goes straight to `HomeActivity`.
        AppHarness.login()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertNotNull(AccountKit.started(HomeActivity::class.java))
    }

    @Test
    fun configDownloadFailureShowsAlertAndCloses() {
        // Consent is marked as given, so the splash screen does not show the consent dialog first.
        PreferenceUtil.putBoolean("isUsedApp", true)
        // The download runs while the proxy refuses connections, so it fails. The alert is awaited
        // inside the block, before the proxy is restored.
        val splash = AccountKit.withClosedProxy {
            Robolectric.buildActivity(SplashActivity::class.java).setup().get().also { s ->
                assertTrue(AppHarness.waitFor { ShadowDialog.getLatestDialog() is AlertDialog })
                // A short wait confirms that the failure does not go on to the login screen.
                assertNull(AccountKit.started(LoginActivity::class.java, 300))
            }
        }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("资源文件下载失败!", alert.findViewById<TextView>(android.R.id.message)?.text.toString())
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A 300 ms wait that never succeeds, giving the button's work time to run before finishing
        // is checked.
        AppHarness.waitFor(300) { false }
        assertTrue(splash.isFinishing)
    }

    private fun loginScreen(mobile: String): LoginActivity {
        AppHarness.loadConfig()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Stored as a lambda so the login screen's `job` is read when the test ends.
        countdowns.add { login.job }
        login.findViewById<View>(R.id.tv_login_notice).performClick()
        AccountKit.type(login, R.id.et_phone, mobile)
        return login
    }

    @Test
    fun loginWithWrongThenRightCode() {
        // `initThird` must yield a push token, which is later expected to be bound to the
        // logged-in number.
        BaseApplication.mInstance.initThird()
        assertTrue(AppHarness.waitFor { Constant.pushToken != null })
        val login = loginScreen("13800000000")
        AccountKit.type(login, R.id.et_psw, "123456")
        login.findViewById<View>(R.id.tv_get_verify).performClick()
        assertTrue(AccountKit.waitToast("验证码发送成功"))
        val code = AppHarness.server.smsCode("13800000000")!!
        // Picks a six-digit code that differs from the real one, so the wrong attempt can never
        // match by chance.
        AccountKit.type(login, R.id.et_verify, if (code == "000000") "111111" else "000000")
        login.findViewById<View>(R.id.tv_login).performClick()
        assertTrue(AccountKit.waitToast("验证码错误"))
        // A wrong code shows the error toast and starts no home screen.
        assertNull(AccountKit.started(HomeActivity::class.java, 300))

        AccountKit.type(login, R.id.et_verify, code)
        login.findViewById<View>(R.id.tv_login).performClick()
        assertNotNull(AccountKit.started(HomeActivity::class.java))
        assertTrue(login.isFinishing)
        assertEquals("13800000000", Constant.getLocalLoginInfo()?.mobile)
        val push = RuntimeEnvironment.getApplication().getSharedPreferences("mpaas_push", 0)
        // The binding is stored in the push preferences under `bind_` followed by the number, and
        // must equal the token.
        assertTrue("push bound", AppHarness.waitFor { push.getString("bind_13800000000", null) == Constant.pushToken })
    }

    @Test
    fun requestCodeStartsCountdown() {
        val login = loginScreen("13800000000")
        val button = login.findViewById<TextView>(R.id.tv_get_verify)
        button.performClick()
        assertTrue(AccountKit.waitToast("验证码发送成功"))
        // The countdown must show 90 seconds with the button disabled. Within five seconds it must
        // fall below 90, with the button still disabled.
        assertTrue(AppHarness.waitFor { button.text.toString() == "剩余90秒" })
        assertFalse(button.isEnabled)
        assertTrue(AppHarness.waitFor(5000) { Regex("剩余(\\d+)秒").matchEntire(button.text)?.groupValues?.get(1)?.toInt()?.let { it < 90 } == true })
        assertFalse(button.isEnabled)
    }

    @Test
    fun changePasswordWithCode() {
        val mobile = "13900000000"
        AppHarness.loadConfig()
        val screen = Robolectric.buildActivity(UpdatePswActivity::class.java).setup().get()
        // Its countdown is cancelled after the test, like the login screen's.
        countdowns.add { screen.job }
        try {
            AccountKit.type(screen, R.id.et_phone, mobile)
            screen.findViewById<View>(R.id.tv_get_verify).performClick()
            assertTrue(AccountKit.waitToast("验证码发送成功"))
            AccountKit.type(screen, R.id.et_psw, "654321")
            AccountKit.type(screen, R.id.et_re_psw, "654321")
            AccountKit.type(screen, R.id.et_verify, AppHarness.server.smsCode(mobile)!!)
            screen.findViewById<View>(R.id.tv_do_update).performClick()
            assertTrue(AccountKit.waitToast("修改成功"))
            assertTrue(screen.isFinishing)
            // The new password must work for a fresh login through `AppHarness`.
            assertEquals(mobile, AppHarness.login(mobile, "654321").mobile)
        } finally {
            // Puts back the password the other tests log in with, even when an assertion above
            // fails.
            AccountKit.setPassword(mobile, "123456")
        }
    }

    private fun mineScreen(): MineActivity {
        AppHarness.loadConfig()
        AppHarness.login()
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // The profile fragment's view is awaited because the assertions read views inside it.
        AppHarness.waitFor { mine.supportFragmentManager.fragments.any { it is MineFragment && it.view != null } }
        return mine
    }

    @Test
    fun profileShowsStoredLogin() {
        val mine = mineScreen()
        fun text(id: Int) = mine.findViewById<TextView>(id).text.toString()
        // These values come from the login stored by `AppHarness.login`. The two roles are joined
        // with a comma.
        assertEquals("管理员,督查员", text(R.id.tv_choose_role))
        assertEquals("张伟", text(R.id.tv_name_one))
        assertEquals("13800000000", text(R.id.tv_phone))
        assertEquals("zhangwei@example.com", text(R.id.tv_em))
        assertEquals("所属:市重点项目办", text(R.id.tv_dept))
        assertEquals("修改密码", text(R.id.tv_update_psw))
        assertEquals("退出登录", text(R.id.tv_login_out))
        // A recreated screen keeps the one restored profile page.
        val again = Robolectric.buildActivity(MineActivity::class.java).setup().recreate().get()
        assertEquals(1, again.supportFragmentManager.fragments.count { it is MineFragment })
    }

    @Test
    fun logoutClearsSessionAndServerRefusesOldToken() {
        val mine = mineScreen()
        // Kept so the test can show after logout that the server refuses it.
        val token = PreferenceUtil.getString("AuthToken")!!
        mine.findViewById<View>(R.id.tv_login_out).performClick()
        assertNotNull(AccountKit.started(LoginActivity::class.java))
        assertTrue(mine.isFinishing)
        // Logout removes both the login info and the token from preferences.
        assertNull(PreferenceUtil.getString("loginInfo"))
        assertNull(PreferenceUtil.getString("AuthToken"))

        // With the old token stored again, the next request carries it, and the server must answer
        // with the auth token error.
        PreferenceUtil.putString("AuthToken", token)
        val vm = ApiViewModel()
        vm.queryProject()
        assertTrue(AppHarness.waitFor { vm.projectResp.value != null })
        assertEquals("error.auth.token", vm.projectResp.value!!.errorMsg)
    }

    /**
     * Visibility of the five bottom tabs, in a fixed order, as booleans.
     */
    private fun visibleTabs(home: HomeActivity) = listOf(R.id.tab_home_page, R.id.tab_home_product, R.id.tab_fuc_page, R.id.tab_statistics_page, R.id.tab_mine_page)
        .map { home.findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Classes of the fragments that are not hidden, that is, the tab page on screen.
     */
    private fun shownFragments(home: HomeActivity) = home.supportFragmentManager.fragments.filter { !it.isHidden }.map { it.javaClass }

    @Test
    fun homeTabsFollowPrivileges() {
        val full = AppHarness.home()
        // A user with every privilege sees all five tabs and starts on the map.
        assertEquals(listOf(true, true, true, true, true), visibleTabs(full))
        assertEquals(listOf(MapFragment::class.java), shownFragments(full))
        // The exact set of project ids loaded for this user.
        assertEquals(setOf("101", "102", "103", "104", "1041", "1042", "105", "106", "107", "108", "1081", "1082", "109"),
            Constant.netProjects.map { it.id }.toSet())
        full.findViewById<View>(R.id.tab_mine_page).performClick()
        assertTrue(AppHarness.waitFor { shownFragments(full) == listOf(MineFragment::class.java) })

        val few = AppHarness.home("13900000000")
        // The second user lacks the privilege for the third tab, which is hidden, and still starts
        // on the map.
        assertEquals(listOf(true, true, false, true, true), visibleTabs(few))
        assertEquals(listOf(MapFragment::class.java), shownFragments(few))
    }

    @Test
    fun linkBeforeTheTabsWaitsForThemAndOneAfterThemIsTakenAtOnce() {
        // Nulling `EventBus`'s default instance makes `getDefault()` build a new bus, so no
        // subscriber or sticky event from earlier tests remains.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Posted before the home screen exists, this sticky link must take effect once the tabs
        // are built and show the project list.
        EventBus.getDefault().postSticky(JumpEvent("navigate://projectList", null, true))
        val home = AppHarness.home()
        assertEquals(listOf(ProjectFragment::class.java), shownFragments(home))
        // Posted while the home screen runs, the link must switch to the to-do tab.
        EventBus.getDefault().postSticky(JumpEvent("navigate://waitToDo", null, false))
        assertTrue(AppHarness.waitFor { shownFragments(home) == listOf(DealFragment::class.java) })
    }

    @Test
    fun consentStartsTheHuaweiPushTokenRequest() {
        // A new process: the push proxy singleton is made anew, with this run's application.
        Class.forName("com.mpaas.push.external.hms5.HmsPushProxy").getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AppHarness.server
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        // Consent starts the push bridge activity, which is built from the intent found. Its log
        // must report a token of 64 hex digits.
        Robolectric.buildActivity(BridgeActivity::class.java, AccountKit.started(BridgeActivity::class.java)!!).setup()
        assertTrue(AppHarness.waitFor { ShadowLog.getLogsForTag("mHMS.BridgeActivity").any { it.msg.matches(Regex("HMS token received: [0-9a-f]{64}")) } })
    }

    /** Starts the app anew (no activities, a new event bus) from a notification carrying [url] and opens the HomeActivity that it starts. */
    private fun coldStartFromPush(url: String, params: String?): HomeActivity {
        BaseActivityManager.getInstance().getActivityStack().clear()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The notification is passed as the `mp_push_msg` extra, carrying the link and its JSON
        // parameters.
        val push = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java).putExtra("mp_push_msg", MPPushMsg(url, params))
        Robolectric.buildActivity(SplashActivity::class.java, push).setup()
        // The splash screen routes to `HomeActivity`. That intent is built into a running activity
        // so the link can act on it.
        return Robolectric.buildActivity(HomeActivity::class.java, AccountKit.started(HomeActivity::class.java)!!).setup().get()
    }

    @Test
    fun pushDeepLinkOpensProjectDetail() {
        AppHarness.login()
        val home = coldStartFromPush("navigate://projectDetail", "{\"pID\":\"1041\"}")
        val detail = AccountKit.started(ProjectDetailActivity::class.java)!!
        // The detail intent carries the project as JSON, whose id must match `pID`.
        assertEquals("1041", GsonUtil.fromJson(detail.getStringExtra("project")!!, NetProjectBean::class.java).id)

        // The link is taken once: logging out and in again opens nothing.
        home.findViewById<View>(R.id.tab_mine_page).performClick()
        home.findViewById<View>(R.id.tv_login_out).performClick()
        assertNotNull(AccountKit.started(LoginActivity::class.java))
        AppHarness.home()
        // A one-second wait is used to tell that no second detail screen starts.
        assertNull(AccountKit.started(ProjectDetailActivity::class.java, 1000))

        // approveList lands on the 项目督查 page of the 督查 tab.
        val sp = coldStartFromPush("navigate://approveList", null)
        // `approveList` must leave one `FucFragment`, shown alone, with its pager on index 1.
        val fuc = sp.supportFragmentManager.fragments.filterIsInstance<FucFragment>().single()
        assertTrue(AppHarness.waitFor { fuc.view != null })
        assertEquals(listOf(FucFragment::class.java), shownFragments(sp))
        assertEquals(1, fuc.requireView().findViewById<ViewPager>(R.id.ll_pager).currentItem)
    }
}
