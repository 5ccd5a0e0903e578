/*
 * Shows an image beside a text field for describing it. Accept hands the typed text, which may be
 * empty, to the callback and then closes the dialog, while Cancel closes it without calling the
 * callback.
 */
package com.eltetor.build.views

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.eltetor.build.R
import com.eltetor.build.utils.ImageUtil

class ImgDesDialog(var mContext: Context, var themeResId: Int, var callBack: DescCallBack) :
        Dialog(mContext,themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_img_desc_layout)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_un_accept).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_accept).setOnClickListener {
            val descString = findViewById<EditText>(R.id.et_img_desc).text.toString()
            callBack.onDescBack(descString)
            dismiss()
        }
    }


    /**
     * Uses the ImageView set in onCreate, so it is called after the dialog is created. The path is
     * parsed as a Uri before the image is displayed.
     */
    fun setImg(imgPath: String) {
        ImageUtil.showRoundImgWithUri(findViewById<ImageView>(R.id.iv_desc_img),mContext, Uri.parse(imgPath))
    }


    interface DescCallBack{
        fun onDescBack(value: String)
    }
}
