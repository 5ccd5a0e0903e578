/*
 * Key-value store over the application's single private preferences file. Getters return null or
 * false for absent keys. Writes use apply, so memory updates at once while the disk write is
 * queued.
 */
package com.eltetor.build.utils

import android.content.Context
import android.content.SharedPreferences
import com.eltetor.build.BaseApplication

object PreferenceUtil {

    /**
     * Looked up on each access; the system caches one instance per file name.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.mInstance.getSharedPreferences("build_prefs", Context.MODE_PRIVATE)

    fun getString(key: String): String? {
        return sp.getString(key, null)
    }

    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String): Boolean {
        return sp.getBoolean(key, false)
    }

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun getSetString(key: String): Set<String>? {
        return sp.getStringSet(key, null)
    }

    fun removeValueWithKey(key: String) {
        sp.edit().remove(key).apply()
    }
}
