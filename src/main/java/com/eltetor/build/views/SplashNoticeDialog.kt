/*
 * Shows a modal notice asking the user to accept two agreements, then reports the choice to a
 * caller-supplied listener. onCreate inflates the layout, turns off cancelling, builds the styled
 * notice text, then wires the two buttons. Each button dismisses the dialog before calling the
 * listener with true or false. Two clickable spans in the text each open WebActivity with a title
 * and a URL built from ApiConfig.BASE_URL.
 */
package com.eltetor.build.views

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import com.eltetor.build.R
import com.eltetor.build.activities.WebActivity
import com.eltetor.build.api.ApiConfig

/**
 * mContext both backs the dialog and starts WebActivity from the link spans, so it must be a
 * context that can launch activities.
 */
class SplashNoticeDialog(var mContext: Context, var themeResId: Int, var mListener: SplashNoticeListener): Dialog(mContext, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_notice_layout)
        // With back-press and outside taps both disabled, the two buttons are the user's way out,
        // so a decision reaches the listener.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initNotice()
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Dismissing first lets the listener show other UI or finish the host without this
                // dialog still showing.
                dismiss()
                mListener.isAgree(true)
            }
        })
        findViewById<TextView>(R.id.tv_un_agree).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
                mListener.isAgree(false)
            }
        })
    }

    private fun initNotice() {
        val spannableString = SpannableString("在你使用重点项目前，请认真阅读并了解《服务协议》和《隐私政策》。点击同意即表示你已阅读并同意全部条款。");
        // Ranges count characters of the string with an exclusive end. Index 18 is the first 《 and
        // 24 is just past the next 》, so 《服务协议》 is covered, brackets included. 25..31 likewise
        // covers 《隐私政策》. Editing the text means recounting these ranges.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#0d0d0d")),18,24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD),18,24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(mContext, WebActivity::class.java)
                intent.putExtra("urlName", "服务协议")
                intent.putExtra("url", ApiConfig.BASE_URL + "assets/i18n/disclaimer")
                mContext.startActivity(intent)
            }
            // Not calling super skips the default link colour as well as the underline, so the
            // ForegroundColorSpan colour shows.
            override fun updateDrawState(textPaint:TextPaint) {
                // 移除下划线
                textPaint.setUnderlineText(false)
            }
        }
        spannableString.setSpan(clickableSpan,18,24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#0d0d0d")),25,31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD),25,31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(mContext, WebActivity::class.java)
                intent.putExtra("urlName", "隐私政策")
                intent.putExtra("url", ApiConfig.BASE_URL + "assets/i18n/privacy")
                mContext.startActivity(intent)
            }
            override fun updateDrawState(textPaint:TextPaint) {
                // 移除下划线
                textPaint.setUnderlineText(false)
            }
        }
        spannableString.setSpan(clickableSpan2, 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        var tvSplashNotice = findViewById<TextView>(R.id.tv_splash_notice)
        // LinkMovementMethod sends taps to the ClickableSpans. Without it the spans are drawn but
        // do nothing when tapped.
        tvSplashNotice.setMovementMethod(LinkMovementMethod.getInstance())
        tvSplashNotice = findViewById<TextView>(R.id.tv_splash_notice)
        tvSplashNotice.text = spannableString
    }

    /**
     * The boolean is true for the agree button and false for the decline button, sent once per
     * press.
     */
    interface SplashNoticeListener{
        fun isAgree(bol: Boolean)
    }
}
