/*
 * Vertical, centered tab made by inflating the tab layout into itself. initIcon stores two icon
 * and two color resources and shows the unchecked look, and setCheckState then switches between
 * the two.
 */
package com.eltetor.build.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.eltetor.build.R

/**
 * Bottom tab: an icon above a label, each with a normal and a checked look.
 */
class TabSwitchLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * These stay 0 until initIcon runs, so setCheckState must come after it; 0 is no color
     * resource.
     */
    private var normalIcon = 0
    private var checkedIcon = 0
    private var normalColorRes = 0
    private var checkedColorRes = 0
    private val ivIcon: ImageView
    private val tvText: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        View.inflate(context, R.layout.tab_switch_layout, this)
        ivIcon = findViewById(R.id.iv_tab_icon)
        tvText = findViewById(R.id.tv_tab_text)
    }

    fun initIcon(normalIcon: Int, checkedIcon: Int, text: String, checkedColorRes: Int, normalColorRes: Int) {
        this.normalIcon = normalIcon
        this.checkedIcon = checkedIcon
        this.checkedColorRes = checkedColorRes
        this.normalColorRes = normalColorRes
        tvText.text = text
        // Every tab starts unchecked; the caller marks the selected one afterwards.
        setCheckState(false)
    }

    fun setCheckState(checked: Boolean) {
        ivIcon.setImageResource(if (checked) checkedIcon else normalIcon)
        // Color ids are resolved to colors on every call.
        tvText.setTextColor(ContextCompat.getColor(context, if (checked) checkedColorRes else normalColorRes))
    }
}
