/*
 * A BaseActivity with no title bar. In afterView it parses the "imgUrl" extra as a Uri, using an
 * empty string when the extra is absent, and passes it with the image view to
 * ImageUtil.showPreView.
 */
package com.eltetor.build.activities

import android.net.Uri
import android.widget.ImageView
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.utils.ImageUtil

/**
 * Shows the image of the extra "imgUrl" full screen; a tap closes it.
 */
class SimplePhotoPreviewActivity : BaseActivity() {

    override fun getMainContentResId(): Int {
        return R.layout.activity_simple_photo_preview_layout
    }

    override fun getToolBarResID(): Int {
        return 0
    }

    override fun afterView() {
        val ivPreview = findViewById<ImageView>(R.id.iv_preview)
        ImageUtil.showPreView(ivPreview, mContext, Uri.parse(intent.getStringExtra("imgUrl") ?: ""))
        ivPreview.setOnClickListener { finish() }
    }
}
