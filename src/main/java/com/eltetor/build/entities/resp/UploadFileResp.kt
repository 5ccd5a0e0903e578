package com.eltetor.build.entities.resp

/**
 * Adds the stored file's location fields to BaseResp.
 */
class UploadFileResp : BaseResp() {
    /**
     * source is relative to the base url; url, when not empty, is absolute.
     */
    var source: String? = null
    var url: String? = null
}
