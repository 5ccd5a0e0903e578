/*
 * Streams the call's body into target on a new thread and posts start, progress and the final
 * result to the main looper through post, which drops any action that runs after cancel. An OkHttp
 * Call executes only once, so each task downloads once.
 */
package com.eltetor.build.http.download

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import okhttp3.Call
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Fetches the call's body into target on a background thread; callbacks are posted to the main
 * thread, and none arrives once the task is cancelled.
 */
class FileDownloadTask(
    private val call: Call,
    private val target: File,
    private val callback: FileDownloadCallback
) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set by cancel on the caller's thread and read on the main thread inside post.
     */
    @Volatile
    private var cancelled = false

    fun execute() {
        post { callback.onFileStart() }
        thread {
            // Any IOException becomes a failure, including the one OkHttp throws after cancel.
            val done = try {
                download()
                true
            } catch (e: IOException) {
                false
            }
            post { if (done) callback.onFileDone() else callback.onFileFailure() }
        }
    }

    fun cancel(mayInterrupt: Boolean) {
        cancelled = true
        call.cancel()
    }

    private fun download() {
        call.execute().use { response ->
            val body = response.body
            // A non-2xx reply, or one without a body, fails like a network error.
            if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
            val total = body.contentLength()
            val start = SystemClock.elapsedRealtime()
            var read = 0L
            var lastProgress = -1
            target.parentFile?.mkdirs()
            body.byteStream().use { input ->
                FileOutputStream(target).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n == -1) break
                        output.write(buffer, 0, n)
                        read += n
                        // contentLength is -1 when unknown, which keeps progress at 0. For
                        // example, 1,000,000 of 2,000,000 bytes gives 50.
                        val progress = if (total > 0) (read * 100 / total).toInt() else 0
                        if (progress != lastProgress) {
                            lastProgress = progress
                            // Bytes per second since start: 500,000 bytes after 250 ms gives
                            // 2,000,000. The 1 ms floor avoids dividing by zero.
                            val speed = read * 1000 / maxOf(SystemClock.elapsedRealtime() - start, 1L)
                            post { callback.onFileProgress(progress, speed) }
                        }
                    }
                }
            }
        }
    }

    private fun post(action: () -> Unit) {
        handler.post { if (!cancelled) action() }
    }
}
