/*
 * Writes error-level messages to Logcat under one fixed tag.
 */
package com.eltetor.build.utils

import android.util.Log

object LogUtil {

    private const val TAG = "build"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
