package com.eltetor.build.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

object PathUtils {

    /**
     * File path of a content: Uri (the picker returns no others). One without a readable DATA path
     * (e.g. a FileProvider Uri) is copied into the cache dir and the copy's path is returned.
     */
    fun getPath(context: Context, uri: Uri): String {
        // Used when the provider gives no DISPLAY_NAME.
        var name = "upload_${System.currentTimeMillis()}"
        // A null cursor skips straight to copying.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                val data = if (dataIndex >= 0) cursor.getString(dataIndex) else null
                // Under scoped storage the DATA path may exist but not be readable.
                if (data != null && File(data).canRead()) {
                    // The original file's path; no copy is made.
                    return data
                }
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                    // The display name is used as is, so two Uris with the same name share one
                    // cache file and the later copy overwrites it.
                    name = cursor.getString(nameIndex)
                }
            }
        }
        val file = File(context.cacheDir, name)
        // If no stream opens, nothing is written. The returned path may then not exist, or may
        // hold an older file of that name.
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    }
}
