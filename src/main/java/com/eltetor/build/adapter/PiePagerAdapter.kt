/*
 * Builds one pager page per NetCardAmount. Each page shows a pie chart of its segments' nonpatched
 * project counts, with a legend the user can tap. instantiateItem inflates a page and initView
 * fills it: it sets the title, links the PieDataView legend to the PieView1 chart, and feeds the
 * chart arrays. Tapping a legend entry whose count is above zero stores that segment's projects in
 * Constant.filterProject and opens ProjectFilterListActivity. The fields name and time are read
 * only when the tap happens, so setStageName must run before any tap.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.eltetor.build.R
import com.eltetor.build.activities.ProjectFilterListActivity
import com.eltetor.build.entities.netbean.NetCardAmount
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.utils.Constant
import com.bralalio.ft.ui.chat.pie.PieDataView
import com.bralalio.ft.ui.chat.pie.PieView1

class PiePagerAdapter(
    var mContext: Context,
    var data: List<NetCardAmount>
) : PagerAdapter() {

    var name = ""

    var time = ""

    override fun getCount(): Int = data.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(mContext, R.layout.pie_item_layout, null)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        initView(view, data[position])
        container.addView(view)
        return view
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // changed card data is redrawn.
        return PagerAdapter.POSITION_NONE
    }

    fun setStageName(name: String, time: String) {
        this.name = name
        this.time = time
    }

    private fun initView(mView: View, bean: NetCardAmount) {
        val view = mView.findViewById<TextView>(R.id.tv_name)
        view.text = bean.name
        mView.findViewById<PieDataView>(R.id.pie_data_View).setColumnNumber(1)
        mView.findViewById<PieView1>(R.id.pie_View)
            .attachPieDataView(mView.findViewById<PieDataView>(R.id.pie_data_View))
        mView.findViewById<PieDataView>(R.id.pie_data_View)
            .setOnItemClickListener(object : PieDataView.OnItemClickListener {
                override fun onItemClickListener(position: Int) {
                    // A null segment list counts as size 0, so no tap passes this check, and the
                    // `!!` on the next line can only run on a non-null list.
                    if (position < bean.segment?.size ?: 0) {
                        val data = bean.segment!![position]
                        val nonpatchedCount = data.count?.project?.nonpatched ?: 0
                        if (nonpatchedCount > 0) {
                            val intent = Intent(mContext, ProjectFilterListActivity::class.java)
                            // The extra is five newline-joined lines: stage name, time, segment
                            // type, card name (empty if null), and the size of the segment's
                            // project list followed by 个. For example, 3 projects end the text
                            // with "3个".
                            intent.putExtra(
                                Constant.FILTER_VALUE, "$name\n$time\n${data.type}\n${
                                    bean.name ?: ""
                                }" + "\n" + (if (data.project != null) data.project!!.size else "0") + "个"
                            )
                            // This is set before startActivity so the opened activity can read the
                            // list from the shared Constant field. A null list becomes an empty
                            // one.
                            Constant.filterProject = data.project ?: ArrayList<NetProjectBean>()
                            mContext.startActivity(intent)
                        }
                    }
                }
            })
        // All three arrays follow segment order, so index i of value, color and label describe the
        // same slice.
        val value = FloatArray(bean.segment?.size ?: 0)
        val color = IntArray(bean.segment?.size ?: 0)
        val dataColumn = arrayOfNulls<String>(bean.segment?.size ?: 0)
        bean.segment?.forEachIndexed { index, dataChildBean ->
            value[index] = (dataChildBean.count?.project?.nonpatched?.toFloat() ?: 0f)
            // Colors cycle through Constant.colors. With 5 colors, index 5 reuses the first color.
            color[index] = (Constant.colors[index % Constant.colors.size])
            dataColumn[index] = (dataChildBean.type)
        }
        mView.findViewById<PieView1>(R.id.pie_View).setAnimStyle(1)
        mView.findViewById<PieView1>(R.id.pie_View).setData(value, dataColumn, color, true)
    }
}
