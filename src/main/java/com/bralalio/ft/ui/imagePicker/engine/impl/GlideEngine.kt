/*
 * Loads the Uri through Glide as a bitmap, scaled to resize by resize pixels and centre-cropped,
 * into the view. Glide.with(context) ties the request to that context's lifecycle.
 */
package com.bralalio.ft.ui.imagePicker.engine.impl

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bralalio.ft.ui.imagePicker.engine.ImageEngine
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * [ImageEngine] backed by Glide.
 */
class GlideEngine : ImageEngine {

    override fun loadThumbnail(context: Context, resize: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .apply(RequestOptions().override(resize, resize).centerCrop())
            .into(imageView)
    }
}
