/*
 * A builder: each option method stores one value and returns the same creator for chaining.
 * forResult turns the stored values into ImagePickerActivity extras and launches the picker for a
 * result from the given activity. Mime types are flattened to their MIME name strings, and the
 * engine to its class name. Capture extras are added only when capture is on and a strategy is
 * set, so only then does the picker show a camera tile. Defaults are all image types, one
 * selection, no numbering and half-size thumbnails.
 */
package com.bralalio.ft.ui.imagePicker

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import com.bralalio.ft.ui.imagePicker.engine.ImageEngine
import com.bralalio.ft.ui.imagePicker.internal.entity.CaptureStrategy

/**
 * Collects the picker options; [forResult] starts [ImagePickerActivity] with them as extras.
 */
class SelectionCreator(private val activity: Activity) {

    private var mimeTypes: Set<MimeType> = MimeType.ofImage()
    private var themeId = 0
    private var countable = false
    private var capture = false
    private var captureStrategy: CaptureStrategy? = null
    private var maxSelectable = 1
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    private var thumbnailScale = 0.5f
    /**
     * Only its class name travels in the intent; the picker never uses this instance.
     */
    private var imageEngine: ImageEngine? = null

    fun choose(mimeTypes: Set<MimeType>) = apply { this.mimeTypes = mimeTypes }

    fun theme(themeId: Int) = apply { this.themeId = themeId }

    /** Selected tiles show their selection order instead of a tick. */
    fun countable(countable: Boolean) = apply { this.countable = countable }

    /** Offers a camera tile; needs [captureStrategy]. */
    fun capture(capture: Boolean) = apply { this.capture = capture }

    fun captureStrategy(captureStrategy: CaptureStrategy) = apply { this.captureStrategy = captureStrategy }

    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }

    fun restrictOrientation(orientation: Int) = apply { this.orientation = orientation }

    /** Thumbnail size as a share of the grid cell. */
    fun thumbnailScale(scale: Float) = apply { this.thumbnailScale = scale }

    /** The engine is recreated in the picker from its class, so it needs a no-arg constructor. */
    fun imageEngine(imageEngine: ImageEngine) = apply { this.imageEngine = imageEngine }

    fun forResult(requestCode: Int) {
        // flatMap expands the aliases: BMP and HEIC add two names each, so the default set gives
        // eight strings.
        val intent = Intent(activity, ImagePickerActivity::class.java)
            .putExtra(ImagePickerActivity.EXTRA_MIME_TYPES, mimeTypes.flatMap { it.mimeTypeNames.asList() }.toTypedArray())
            .putExtra(ImagePickerActivity.EXTRA_THEME, themeId)
            .putExtra(ImagePickerActivity.EXTRA_COUNTABLE, countable)
            .putExtra(ImagePickerActivity.EXTRA_MAX_SELECTABLE, maxSelectable)
            .putExtra(ImagePickerActivity.EXTRA_ORIENTATION, orientation)
            .putExtra(ImagePickerActivity.EXTRA_THUMBNAIL_SCALE, thumbnailScale)
            .putExtra(ImagePickerActivity.EXTRA_IMAGE_ENGINE, imageEngine?.javaClass?.name)
        // Copied to a local so the null check smart-casts.
        val strategy = captureStrategy
        if (capture && strategy != null) {
            intent.putExtra(ImagePickerActivity.EXTRA_CAPTURE_AUTHORITY, strategy.authority)
                .putExtra(ImagePickerActivity.EXTRA_CAPTURE_PUBLIC, strategy.isPublic)
        }
        // The result arrives in the caller's onActivityResult under requestCode;
        // Matisse.obtainResult extracts the Uris.
        activity.startActivityForResult(intent, requestCode)
    }
}
