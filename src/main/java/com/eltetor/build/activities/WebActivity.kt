/*
 * Shows a web page in a WebView: afterView makes the back button finish the screen, puts the
 * "urlName" extra in the title and loads the "url" extra, then initWeb turns JavaScript on. The
 * two overrides return the content and toolbar layouts for BaseActivity.
 */
package com.eltetor.build.activities

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.eltetor.build.BaseActivity
import com.eltetor.build.R

class WebActivity : BaseActivity() {

    override fun getMainContentResId(): Int {
        return R.layout.activity_web_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

    override fun afterView() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        var title = findViewById<TextView>(R.id.tv_title_content)
        title.setText(intent.getStringExtra("urlName"))
        var mWebView = findViewById<WebView>(R.id.web_view)
        mWebView.loadUrl(intent.getStringExtra("url"))
        initWeb()
    }

    private fun initWeb() {
        // Looks up the same WebView by id again, so the setting applies to the view that afterView
        // already loaded.
        var mWebView = findViewById<WebView>(R.id.web_view)
        val webSettings = mWebView.settings
        //允许使用js脚本
        webSettings.javaScriptEnabled = true

    }
}
