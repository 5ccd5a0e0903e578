package com.eltetor.build.http.download

/**
 * Called on the main thread.
 */
interface FileDownloadCallback {
    fun onFileStart()

    /**
     * progress runs 0–100 and stays 0 when the length is unknown. networkSpeed is bytes per second
     * averaged since the start.
     */
    fun onFileProgress(progress: Int, networkSpeed: Long)

    fun onFileDone()

    fun onFileFailure()
}
