/*
 * Formats epoch milliseconds as year-month-day hour:minute:second in the default time zone.
 */
package com.eltetor.build.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    fun getTime(millis: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))
    }
}
