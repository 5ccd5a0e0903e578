/*
 * Draws a pie in the padded area. Slices follow value order, clockwise from -90° (12 o'clock), and
 * each sweep is that value's share of the sum. setData stores the arrays and forwards them, with
 * the names, to the attached legend. It then either animates progress from 0 to 1 over 600 ms or
 * sets progress to 1 at once. onDraw uses progress as a radius scale when animStyle is 1, and
 * otherwise as the share of the 360° drawn. attachPieDataView must come before setData for the
 * legend to get that data.
 */
package com.bralalio.ft.ui.chat.pie

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * A pie chart: one slice per value, sized by its share of the total, starting at 12 o'clock and
 * going clockwise. An attached [PieDataView] receives the same data as its legend.
 */
class PieView1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()
    private var values = FloatArray(0)
    private var colors = IntArray(0)
    private var animStyle = 0
    /**
     * 1 means fully drawn. It stays at 1 outside an animation, so a plain redraw shows the whole
     * pie.
     */
    private var progress = 1f
    private var animator: ValueAnimator? = null
    private var pieDataView: PieDataView? = null

    fun attachPieDataView(v: PieDataView) {
        pieDataView = v
    }

    /**
     * 1 grows the pie from its centre; any other value sweeps the slices in clockwise.
     */
    fun setAnimStyle(style: Int) {
        animStyle = style
    }

    fun setData(values: FloatArray, names: Array<out String?>, colors: IntArray, anim: Boolean) {
        this.values = values
        this.colors = colors
        pieDataView?.setData(values, names, colors)
        // Stops a running animation, so two animators never both write progress.
        animator?.cancel()
        if (anim) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 600
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            progress = 1f
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for a 160dp square. resolveSize lets an EXACTLY spec win and caps the size under
        // AT_MOST.
        val size = (160 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(
            resolveSize(size, widthMeasureSpec),
            resolveSize(size, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        val cx = paddingLeft + w / 2f
        val cy = paddingTop + h / 2f
        val radius = min(w, h) / 2f * (if (animStyle == 1) progress else 1f)
        val total = values.sum()
        // This check comes before the loop, so values[i] / total never divides by zero. An empty
        // array and values summing to zero or less both end here.
        if (total <= 0f) {
            // Nothing to share out: an empty grey disc.
            paint.color = Color.LTGRAY
            canvas.drawCircle(cx, cy, radius, paint)
            return
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        val sweepTotal = 360f * (if (animStyle == 1) 1f else progress)
        var start = -90f
        for (i in values.indices) {
            // Example: values 1 and 3 at progress 0.5 in sweep mode. sweepTotal is 180, so the
            // slices get 45° and 135° and stop at 90°, which is 6 o'clock.
            val sweep = values[i] / total * sweepTotal
            paint.color = colors.getOrElse(i) { Color.GRAY }
            canvas.drawArc(oval, start, sweep, true, paint)
            start += sweep
        }
    }
}
