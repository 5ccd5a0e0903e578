package com.bralalio.ft.ui.imagePicker.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView

/**
 * Loads the picker's thumbnails.
 */
interface ImageEngine {

    /** Loads [uri] into [imageView] as a centre-cropped square of [resize] pixels. */
    fun loadThumbnail(context: Context, resize: Int, imageView: ImageView, uri: Uri)
}
