/*
 * Shows up to four picture entries, with an "add" tile while fewer than four are present.
 * getItemCount and getItemViewType use the size of mData to decide where the add tile goes. A
 * picture row's delete button removes its bean from mData and refreshes the list, which brings the
 * add tile back. The add tile opens the Matisse picker for one image under REQUEST_CODE_CHOOSE.
 */
package com.eltetor.build.adapter

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.R
import com.eltetor.build.api.ApiConfig
import com.eltetor.build.entities.netbean.NetPicBean
import com.eltetor.build.utils.ImageUtil
import com.eltetor.build.utils.Utils
import com.bralalio.ft.ui.imagePicker.Matisse
import com.bralalio.ft.ui.imagePicker.MimeType
import com.bralalio.ft.ui.imagePicker.engine.impl.GlideEngine
import com.bralalio.ft.ui.imagePicker.internal.entity.CaptureStrategy

/**
 * mData is the caller's list, which this adapter changes in place when an entry is deleted.
 */
class BuildInspectAdapter(
    var mContext: Context,
    var mData: MutableList<NetPicBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These only label the two row kinds; they just need to differ.
     */
    private val TYPE_SHOW = 100
    private val TYPE_ADD = 101

    companion object {
        /**
         * Passed to forResult, so the picker's result has to be matched against this code.
         */
        const val REQUEST_CODE_CHOOSE = 10086
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_SHOW) {
            var view = View.inflate(mContext, R.layout.image_show_layout, null)
            return ImageShowViewHolder(view)
        } else {
            var view = View.inflate(mContext, R.layout.image_add_layout, null)
            return ImageAddViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // The extra slot is the add tile. For example, 2 pictures give 3 rows and 4 give 4 rows
        // with no add tile.
        return if (mData.size < 4) {
            mData.size + 1
        } else {
            4
        }
    }

    override fun getItemViewType(position: Int): Int {
        // When full, every position is a picture. Otherwise the position just past the last
        // picture (index size) is the add tile.
        if (mData.size == 4) {
            return TYPE_SHOW
        } else if (position >= mData.size) {
            return TYPE_ADD
        } else {
            return TYPE_SHOW
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageShowViewHolder) {
            // Show holders are only created for positions below mData.size, so get(position) stays
            // in range.
            holder.setData(mData.get(position))
        } else if (holder is ImageAddViewHolder) {
            holder.setData()
        }
    }

    inner class ImageShowViewHolder(var view: View) :
        RecyclerView.ViewHolder(view) {

        fun setData(bean: NetPicBean) {
            // An empty url means only a relative source path is known, so it is joined to
            // ApiConfig.BASE_URL. A null source leaves BASE_URL alone.
            if (TextUtils.isEmpty(bean.resource?.url)) {
                ImageUtil.showRoundImgWithString(
                    view.findViewById<ImageView>(R.id.iv_show_img),
                    view.context,
                    ApiConfig.BASE_URL + (bean.resource?.source ?: "")
                )
            } else {
                ImageUtil.showRoundImgWithString(
                    view.findViewById<ImageView>(R.id.iv_show_img),
                    view.context,
                    bean.resource?.url ?: ""
                )
            }
            view.findViewById<TextView>(R.id.tv_desc).text = bean.comment
            view.findViewById<RelativeLayout>(R.id.ll_delete).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // remove drops the first equal bean. A full refresh follows because the count
                    // and view types all shift. For example, going from 4 to 3 pictures adds the
                    // add tile at position 3.
                    mData.remove(bean)
                    notifyDataSetChanged()
                }

            })
        }
    }

    /**
     * This is not an inner class, so it never touches mData. It only starts the picker.
     */
    class ImageAddViewHolder(var view: View) :
        RecyclerView.ViewHolder(view) {
        fun setData() {
            view.findViewById<TextView>(R.id.tv_desc).text =
                Utils.getConfigValueByKey(view.context, "general.addmedia")
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The cast requires that mContext, which inflated this view, is an Activity.
                    // The picker is limited to images, one selection, and allows camera capture
                    // through the given file provider authority.
                    Matisse.from(view.context as Activity)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Dracula)
                        .countable(true)
                        .capture(true)
                        .captureStrategy(
                            CaptureStrategy(
                                true, "com.eltetor.build.fileProvider"
                            )
                        )
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE)
                }

            })
        }
    }
}
