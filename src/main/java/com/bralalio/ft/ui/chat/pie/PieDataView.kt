/*
 * Builds the legend as a vertical stack of horizontal rows. setData and setColumnNumber each store
 * their input and rebuild every child view from scratch, so they can be called in either order.
 * Each value gets one entry with a coloured square and a "name value" label. Entries go into the
 * current row until columnNumber entries fill it. A click on an entry reaches whatever listener is
 * registered at that moment, with the entry's index into the arrays.
 */
package com.bralalio.ft.ui.chat.pie

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.max

/**
 * The legend of a [PieView1]: one entry per slice (colour square, name, value), laid out in rows of
 * [setColumnNumber] entries. Tapping an entry reports its slice index.
 */
class PieDataView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnItemClickListener {
        fun onItemClickListener(position: Int)
    }

    /**
     * Never below 1, because setColumnNumber clamps it; buildEntries divides by it.
     */
    private var columnNumber = 1
    /**
     * values sets the entry count. names and colors may be shorter: an entry with no name gets an
     * empty name, and one with no colour gets grey.
     */
    private var values = FloatArray(0)
    private var names: Array<out String?> = emptyArray()
    private var colors = IntArray(0)
    private var listener: OnItemClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun setColumnNumber(n: Int) {
        columnNumber = max(1, n)
        buildEntries()
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    fun setData(values: FloatArray, names: Array<out String?>, colors: IntArray) {
        this.values = values
        this.names = names
        this.colors = colors
        buildEntries()
    }

    private fun buildEntries() {
        removeAllViews()
        val dp = resources.displayMetrics.density
        var row: LinearLayout? = null
        for (i in values.indices) {
            // A new row starts at every multiple of columnNumber, so with 3 columns entries 0, 3
            // and 6 open rows. Index 0 always opens one, which is why row!! below cannot be null.
            if (i % columnNumber == 0) {
                row = LinearLayout(context)
                addView(
                    row,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
            }
            val entry = LinearLayout(context)
            entry.gravity = Gravity.CENTER_VERTICAL
            entry.setPadding(0, (4 * dp).toInt(), 0, (4 * dp).toInt())
            // The listener is read at click time, so one set after setData still gets clicks.
            entry.setOnClickListener { listener?.onItemClickListener(i) }
            val square = View(context)
            square.setBackgroundColor(colors.getOrElse(i) { Color.GRAY })
            entry.addView(square, LinearLayout.LayoutParams((10 * dp).toInt(), (10 * dp).toInt()))
            val label = TextView(context)
            label.textSize = 12f
            label.setPadding((6 * dp).toInt(), 0, 0, 0)
            label.text = "${names.getOrNull(i) ?: ""}  ${format(values[i])}"
            entry.addView(label)
            row!!.addView(entry, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        // Fill the last row so its entries keep the column width.
        val rest = (columnNumber - values.size % columnNumber) % columnNumber
        // With 5 values in 3 columns, rest is (3 - 5 % 3) % 3 = 1 spacer. The outer % 3 turns a
        // full last row into 0 spacers instead of 3. With no values there is no row, and row?.
        // adds nothing.
        for (k in 0 until rest) {
            row?.addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
        }
    }

    /**
     * Whole numbers drop the decimal part: 12.0 shows as 12, while 12.5 stays 12.5.
     */
    private fun format(value: Float): String =
        if (value % 1f == 0f) value.toInt().toString() else value.toString()
}
