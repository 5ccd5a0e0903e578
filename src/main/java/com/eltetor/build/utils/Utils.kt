package com.eltetor.build.utils

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import java.util.Locale

object Utils {

    /**
     * Looks a dotted key ("general.apptilte") up in the config JSON downloaded at start.
     * Strings, numbers and booleans come back as their text, arrays and objects as JSON text,
     * a missing key or an unreadable file as "".
     */
    fun getConfigValueByKey(context: Context, key: String): String {
        return try {
            // The file is read and parsed again on every call.
            var element: JsonElement? = JsonParser.parseString(File(getConfigCacheRootPath(context) + "/config.json").readText())
            // "general.apptilte" splits into ["general", "apptilte"]. Stepping into a non-object
            // yields null, so "general.apptilte.more" gives "".
            for (part in key.split(".")) {
                element = if (element != null && element.isJsonObject) element.asJsonObject.get(part) else null
            }
            when {
                element == null || element.isJsonNull -> ""
                // Numbers and booleans come back in their string form.
                element.isJsonPrimitive -> element.asString
                else -> element.toString()
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun getConfigCacheRootPath(context: Context): String {
        return context.filesDir.absolutePath
    }

    /**
     * 1234567 -> "1,234,567"
     */
    fun getThousandthNum(value: Int): String {
        // Locale.US fixes the separator to a comma; -1234 gives "-1,234".
        return String.format(Locale.US, "%,d", value)
    }
}
