package com.bralalio.ft.ui.imagePicker

/**
 * The media types the picker can list, each with the MIME names MediaStore records for it.
 */
enum class MimeType(vararg val mimeTypeNames: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    /**
     * Some formats are recorded under more than one MIME name, so an entry may list several.
     */
    BMP("image/bmp", "image/x-ms-bmp"),
    WEBP("image/webp"),
    HEIC("image/heic", "image/heif");

    companion object {
        /**
         * Every listed type; this is the picker's default filter.
         */
        fun ofImage(): Set<MimeType> = setOf(JPEG, PNG, GIF, BMP, WEBP, HEIC)
    }
}
