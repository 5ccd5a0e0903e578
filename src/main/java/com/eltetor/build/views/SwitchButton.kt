/*
 * Draws everything in onDraw from the single isChecked flag. Track color and thumb side both
 * follow it, and its setter invalidates, so every change repaints.
 */
package com.eltetor.build.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.eltetor.build.R
import com.eltetor.build.utils.ScreenUtils

/**
 * On/off switch: a rounded track with a round thumb. A tap toggles it and notifies the
 * listener; setting isChecked in code only redraws.
 */
class SwitchButton(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: SwitchButton, isChecked: Boolean)
    }

    var isChecked = false
        set(value) {
            field = value
            invalidate()
        }

    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()
    private val onColor = ContextCompat.getColor(context, R.color.main_color)
    private val offColor = Color.parseColor("#DDDDDD")

    init {
        // Without this a plain View ignores taps and performClick is never reached.
        isClickable = true
    }

    fun setOnCheckedChangeListener(l: OnCheckedChangeListener) {
        listener = l
    }

    override fun performClick(): Boolean {
        // Toggles before notifying so the listener receives the new state. super then runs any
        // OnClickListener.
        isChecked = !isChecked
        listener?.onCheckedChanged(this, isChecked)
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Defaults to 44x24dp. resolveSize keeps exact parent sizes and shrinks to AT_MOST limits.
        setMeasuredDimension(
            resolveSize(ScreenUtils.dip2px(context, 44f), widthMeasureSpec),
            resolveSize(ScreenUtils.dip2px(context, 24f), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val w = width.toFloat()
        track.set(0f, 0f, w, h)
        paint.color = if (isChecked) onColor else offColor
        // A corner radius of half the height turns both track ends into semicircles.
        canvas.drawRoundRect(track, h / 2, h / 2, paint)
        // The thumb is 2dp inside the track's half height: 10dp radius at 24dp tall.
        val radius = h / 2 - ScreenUtils.dip2px(context, 2f)
        paint.color = Color.WHITE
        // The thumb center sits half a height from the right edge when checked and from the left
        // when not, matching the track's end arcs.
        canvas.drawCircle(if (isChecked) w - h / 2 else h / 2, h / 2, radius, paint)
    }
}
