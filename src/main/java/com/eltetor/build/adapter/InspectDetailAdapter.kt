/*
 * Shows the pictures attached to an inspection, one row per NetPicBean, with each picture's
 * comment beneath it. setData picks the picture address: the resource url when it is non-empty, or
 * else the server's BASE_URL joined to the resource source path. The same address loads the
 * rounded image through ImageUtil and is passed as the imgUrl extra to SimplePhotoPreviewActivity
 * when the image is tapped. The layout's delete control is hidden on every bind, so the rows are
 * display only.
 */
package com.eltetor.build.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eltetor.build.R
import com.eltetor.build.activities.SimplePhotoPreviewActivity
import com.eltetor.build.api.ApiConfig
import com.eltetor.build.entities.netbean.NetPicBean
import com.eltetor.build.utils.ImageUtil

class InspectDetailAdapter(var mContext: Context, var mData: List<NetPicBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(mContext, R.layout.image_show_layout, null)
        return ImageShowViewHolder(view)

    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ImageShowViewHolder).setData(mData[position])
    }


    /**
     * Declared inner so the tap handlers can start activities from the adapter's mContext.
     */
    inner class ImageShowViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        fun setData(bean: NetPicBean) {
            // Without a full URL the picture is loaded from its source path on the server
            if (TextUtils.isEmpty(bean.resource?.url)) {
                // If resource or source is null, nothing is appended to the base path.
                ImageUtil.showRoundImgWithString(view.findViewById<ImageView>(R.id.iv_show_img), view.context, ApiConfig.BASE_URL + (bean.resource?.source ?: ""))
                // The preview receives the same joined address that was loaded; for example, an
                // empty url with source a/b.jpg gives BASE_URL followed by a/b.jpg.
                view.findViewById<ImageView>(R.id.iv_show_img).setOnClickListener {
                    val intent = Intent(mContext, SimplePhotoPreviewActivity::class.java)
                    intent.putExtra("imgUrl", ApiConfig.BASE_URL + (bean.resource?.source ?: ""))
                    mContext.startActivity(intent)
                }
            } else {
                ImageUtil.showRoundImgWithString(view.findViewById<ImageView>(R.id.iv_show_img), view.context, bean.resource?.url ?: "")
                view.findViewById<ImageView>(R.id.iv_show_img).setOnClickListener {
                    val intent = Intent(mContext, SimplePhotoPreviewActivity::class.java)
                    intent.putExtra("imgUrl", bean.resource?.url ?: "")
                    mContext.startActivity(intent)
                }
            }
            // A null comment leaves the text view empty.
            view.findViewById<TextView>(R.id.tv_desc).text = bean.comment
            view.findViewById<RelativeLayout>(R.id.ll_delete).visibility = View.GONE
        }
    }


}
