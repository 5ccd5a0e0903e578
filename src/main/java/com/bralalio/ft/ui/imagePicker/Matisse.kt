package com.bralalio.ft.ui.imagePicker

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Entry point of the image picker: [from] starts a selection, [obtainResult] reads the chosen
 * images' Uris from the result intent of [ImagePickerActivity].
 */
object Matisse {

    fun from(activity: Activity): SelectionCreator = SelectionCreator(activity)

    /**
     * A null intent or a missing extra, as after a cancel, gives an empty list.
     */
    fun obtainResult(data: Intent?): List<Uri> =
        data?.getParcelableArrayListExtra<Uri>(ImagePickerActivity.EXTRA_RESULT_SELECTION) ?: emptyList()
}
