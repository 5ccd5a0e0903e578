package com.eltetor.build.http.bean

import java.io.File

class FileRequest {
    /**
     * Mutable; callers add one FileModel per multipart part.
     */
    val files: MutableList<FileModel> = ArrayList()

    /**
     * One multipart part: form name key, file name fileName, media type fileType.
     */
    class FileModel {
        var file: File? = null
        var fileName: String? = null
        var key: String? = null
        var fileType: String? = null
    }
}
