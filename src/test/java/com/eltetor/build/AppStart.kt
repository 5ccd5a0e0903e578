package com.eltetor.build

import com.eltetor.build.activities.LoginActivity
import com.eltetor.build.activities.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as a user would: the stand-in backend behind the proxy setting, SplashActivity
 * launched, the consent accepted, the config downloaded, the login screen reached. Prints each
 * screen's texts and writes its screenshot to target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        println("stand-in backend on port " + AppHarness.server.port)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The consent dialog appears only after setup returns, so wait until one exists before
        // reading it.
        AppHarness.waitFor { ShadowDialog.getLatestDialog() != null }
        val notice = ShadowDialog.getLatestDialog()
        AppHarness.show(notice.window!!.decorView, "1-consent")
        notice.findViewById<android.view.View>(R.id.tv_agree).performClick()
        val started = shadowOf(splash)
        // The company text stays empty until the downloaded config is applied, so its first text
        // marks the end of that download.
        assertTrue("config downloaded", AppHarness.waitFor { splash.findViewById<android.widget.TextView>(R.id.tv_company).text.isNotEmpty() })
        AppHarness.show(splash, "2-splash")
        // Peek leaves the intent queued, so the nextStartedActivity below can still take it.
        assertTrue("login opened", AppHarness.waitFor { started.peekNextStartedActivity() != null })
        val login = Robolectric.buildActivity(LoginActivity::class.java, started.nextStartedActivity).setup().get()
        // The condition is never true, so this is a fixed half-second pause that lets the login
        // screen's pending work run before the screenshot.
        AppHarness.waitFor(500) { false }
        AppHarness.show(login, "3-login")
    }
}
