/*
 * Robolectric tests of the login and password-change input checks, the privilege lookup and the
 * dotted config reader. They run against the harness's stub backend and read outcomes from the
 * latest toast or from Constant and Utils.
 */
package com.eltetor.build

import android.view.View
import com.eltetor.build.activities.HomeActivity
import com.eltetor.build.activities.LoginActivity
import com.eltetor.build.activities.UpdatePswActivity
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.PreferenceUtil
import com.eltetor.build.utils.Utils
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountRulesTest {

    /**
     * Clicks the view, then returns AccountKit.toast() read right after the click.
     */
    private fun tap(activity: android.app.Activity, id: Int): String? {
        activity.findViewById<View>(id).performClick()
        return AccountKit.toast()
    }

    @Test
    fun loginInputChecksInOrder() {
        // Touching the harness server here also sets the JVM proxy to the stub.
        AppHarness.loadConfig()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // All three fields are valid, yet the consent rule must fire first on both buttons.
        AccountKit.type(login, R.id.et_phone, "13800000000")
        AccountKit.type(login, R.id.et_psw, "123456")
        AccountKit.type(login, R.id.et_verify, "123456")
        val consent = "请先勾选同意《服务协议》和《隐私政策》"
        assertEquals(consent, tap(login, R.id.tv_login))
        assertEquals(consent, tap(login, R.id.tv_get_verify))
        // Ticking the notice grants consent, so each later message is the next rule in order.
        login.findViewById<View>(R.id.tv_login_notice).performClick()
        // Ten digits: the phone rule fails before the empty password and code are checked.
        AccountKit.type(login, R.id.et_phone, "1380000000")
        AccountKit.type(login, R.id.et_psw, "")
        AccountKit.type(login, R.id.et_verify, "")
        assertEquals("请输入正确的手机号", tap(login, R.id.tv_login))
        // Twelve digits also fail, while eleven pass on to the password check.
        AccountKit.type(login, R.id.et_phone, "138000000001")
        assertEquals("请输入正确的手机号", tap(login, R.id.tv_get_verify))
        AccountKit.type(login, R.id.et_phone, "13800000000")
        assertEquals("请输入密码", tap(login, R.id.tv_login))
        AccountKit.type(login, R.id.et_psw, "123456")
        assertEquals("请输入验证码", tap(login, R.id.tv_login))
        // Failed checks must not lead to HomeActivity within 500 ms.
        assertNull(AccountKit.started(HomeActivity::class.java, 500))
        // Unticking blocks again.
        login.findViewById<View>(R.id.tv_login_notice).performClick()
        // The forget-password link is gated by consent as well.
        assertEquals(consent, tap(login, R.id.tv_forget))
    }

    @Test
    fun loginFailuresMapToMessages() {
        AppHarness.loadConfig()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Consent is ticked first so the login request is actually sent.
        login.findViewById<View>(R.id.tv_login_notice).performClick()
        AccountKit.type(login, R.id.et_phone, "13800000000")
        AccountKit.type(login, R.id.et_psw, "wrong")
        AccountKit.type(login, R.id.et_verify, "123456")
        assertEquals("账号密码有误", AccountKit.nextToast { tap(login, R.id.tv_login) })
        // A second number gets the same account-password message.
        AccountKit.type(login, R.id.et_phone, "13711112222")
        assertEquals("账号密码有误", AccountKit.nextToast { tap(login, R.id.tv_login) })
        // Inside withClosedProxy the expected toast is the unknown-error text.
        assertEquals("未知错误", AccountKit.withClosedProxy { AccountKit.nextToast { tap(login, R.id.tv_login) } })
        assertNull(AccountKit.started(HomeActivity::class.java, 300))
    }

    @Test
    fun changePasswordInputChecksInOrder() {
        AppHarness.loadConfig()
        val screen = Robolectric.buildActivity(UpdatePswActivity::class.java).setup().get()
        // Same phone rule as on login: ten digits are rejected by both buttons.
        AccountKit.type(screen, R.id.et_phone, "1390000000")
        assertEquals("请输入正确的手机号", tap(screen, R.id.tv_do_update))
        assertEquals("请输入正确的手机号", tap(screen, R.id.tv_get_verify))
        AccountKit.type(screen, R.id.et_phone, "13900000000")
        assertEquals("请输入密码", tap(screen, R.id.tv_do_update))
        AccountKit.type(screen, R.id.et_psw, "654321")
        // The passwords differ in one digit, so the mismatch rule fires before the code rule.
        AccountKit.type(screen, R.id.et_re_psw, "654322")
        assertEquals("两次密码不一致", tap(screen, R.id.tv_do_update))
        AccountKit.type(screen, R.id.et_re_psw, "654321")
        assertEquals("请输入验证码", tap(screen, R.id.tv_do_update))
        // A condition that is never true runs the looper for the full 500 ms; the screen must
        // still be open.
        AppHarness.waitFor(500) { false }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun jurisdictionWalksPrivilegePath() {
        // With no stored loginInfo, even home is denied.
        PreferenceUtil.removeValueWithKey("loginInfo")
        assertFalse(Constant.getJurisdiction("home"))
        // 13900000000: home, plan.projectsummary, plan.project (a leaf), supervise.supervisesummary, supervise.problem
        AppHarness.login("13900000000")
        assertTrue(Constant.getJurisdiction("home"))
        assertTrue(Constant.getJurisdiction("plan.projectsummary"))
        assertTrue(Constant.getJurisdiction("supervise.problem"))
        // An unknown child under a granted parent is denied.
        assertFalse(Constant.getJurisdiction("plan.nothing"))
        assertFalse(Constant.getJurisdiction("audit.auditsummary"))
        // A path continuing below the leaf plan.project is denied.
        assertFalse(Constant.getJurisdiction("plan.project.projectdetails"))
        assertFalse(Constant.getJurisdiction(""))
        // Logging in again replaces loginInfo, and this account grants a four-level path.
        AppHarness.login("13800000000")
        assertTrue(Constant.getJurisdiction("plan.project.projectdetails.supervisemodify"))
    }

    @Test
    fun configReaderReadsDottedKeys() {
        val app = RuntimeEnvironment.getApplication()
        // No config has been downloaded yet, so the reader returns empty text.
        assertEquals("", Utils.getConfigValueByKey(app, "general.apptilte"))
        AppHarness.loadConfig()
        assertEquals("重点项目管理", Utils.getConfigValueByKey(app, "general.apptilte"))
        // Arrays come back as JSON text, parsed here to check both coordinates.
        val position = JSONArray(Utils.getConfigValueByKey(app, "general.city_position"))
        assertEquals(listOf(107.332711, 33.155663), listOf(position.getDouble(0), position.getDouble(1)))
        // A missing leaf, a missing root, and a key past a string leaf all give empty text.
        assertEquals("", Utils.getConfigValueByKey(app, "general.nothing"))
        assertEquals("", Utils.getConfigValueByKey(app, "nothing.apptilte"))
        assertEquals("", Utils.getConfigValueByKey(app, "general.apptilte.more"))
    }
}
