/*
 * Tests the HTTP layer against the harness server: the token saved at login and sent afterwards,
 * bodies decoded either as typed lists or as raw text, and failures from both the server and an
 * unreachable proxy. Direct ApiManager.postByModel calls report to a CoreHttpSubscriber. The
 * subscriber writes its result into an Outcome, and await() polls until the callback has set done.
 */
package com.eltetor.build

import com.eltetor.build.api.ApiManager
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.req.LoginReq
import com.eltetor.build.entities.resp.LoginResp
import com.eltetor.build.http.CoreHttpSubscriber
import com.eltetor.build.http.CoreHttpThrowable
import com.eltetor.build.utils.PreferenceUtil
import com.google.gson.JsonParser
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HttpLayerTest {

    /** Outcome of one call: the decoded value or the failure. */
    private class Outcome<T> {
        @Volatile var done = false
        var value: T? = null
        var error: CoreHttpThrowable? = null
    }

    private fun <T> Outcome<T>.await(): Outcome<T> = also { assertTrue("no answer", AppHarness.waitFor { done }) }

    /**
     * The expected plans come from the server's seed file, read relative to the working directory.
     */
    private val seedPlans = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject.getAsJsonArray("plans")

    @Test
    fun authTokenStoredAtLoginAndSentAfterwards() {
        // The server is only read here, so it exists before a request is made without a token.
        AppHarness.server
        val before = ApiViewModel()
        before.queryProject()
        assertTrue(AppHarness.waitFor { before.projectResp.value != null })
        // Without a token, the request still posts a response, and that response carries the
        // server's error key.
        assertEquals("error.auth.token", before.projectResp.value!!.errorMsg)

        AppHarness.login()
        assertFalse(PreferenceUtil.getString("AuthToken").isNullOrEmpty())
        val after = ApiViewModel()
        after.queryProject()
        assertTrue(AppHarness.waitFor { after.projectResp.value != null })
        assertTrue(after.projectResp.value!!.isSuccess)
        assertTrue(after.projectResp.value!!.projects.isNotEmpty())
    }

    @Test
    fun bodiesDecodedAsListOrText() {
        AppHarness.login()
        val vm = ApiViewModel()
        vm.queryPlan()
        assertTrue(AppHarness.waitFor { vm.planResp.value != null })
        // The decoded plans must match the seed file's ids and names in the same order.
        assertEquals(seedPlans.map { it.asJsonObject["id"].asString to it.asJsonObject["name"].asString },
            vm.planResp.value!!.map { it.id to it.name })

        val text = Outcome<String>()
        // The same endpoint requested as String returns the raw JSON body, so its array length is
        // compared with the seed's.
        ApiManager.postByModel(null, "entity/plans/retrieve", Any()).subscribe(object : CoreHttpSubscriber<String> {
            override fun onSuccess(t: String?) { text.value = t; text.done = true }
            override fun onFailed(throwable: CoreHttpThrowable) { text.error = throwable; text.done = true }
        })
        text.await()
        assertNull(text.error)
        assertEquals(seedPlans.size(), JSONArray(text.value).length())
    }

    private fun badLogin(): Outcome<LoginResp> {
        val out = Outcome<LoginResp>()
        // The password is wrong on purpose, so the server refuses the login.
        val req = LoginReq().also { it.mobile = "13800000000"; it.password = "wrong"; it.mfa = "1" }
        ApiManager.postByModel(null, "auth/login", req).subscribe(object : CoreHttpSubscriber<LoginResp> {
            override fun onSuccess(t: LoginResp?) { out.value = t; out.done = true }
            override fun onFailed(throwable: CoreHttpThrowable) { out.error = throwable; out.done = true }
        })
        return out.await()
    }

    @Test
    fun errorsReachOnFailed() {
        AppHarness.server
        val refused = badLogin()
        assertNull(refused.value)
        // A server refusal must reach onFailed carrying the HTTP code and the server's error key,
        // with no decoded value.
        assertEquals(400 to "error.account.password", refused.error!!.code to refused.error!!.msg)

        val unreachable = AccountKit.withClosedProxy { badLogin() }
        assertNull(unreachable.value)
        val msg = unreachable.error!!.msg
        // When the server cannot be reached, the message must be non-blank and must be neither a
        // JSON body nor a server error key.
        assertTrue(msg, msg.isNotBlank() && !msg.startsWith("{") && !msg.startsWith("error."))
    }
}
