/*
 * Wraps one shared Gson instance for converting objects to and from JSON. The Type overloads
 * accept null input and return null without calling Gson. The Class overloads require non-null
 * input and pass it straight to Gson.
 */
package com.eltetor.build.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

object GsonUtil {

    private var gson = Gson()

    /**
     * A Type parameter, unlike a Class, can describe generic targets such as a list of beans.
     */
    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: JsonElement?, type: Type): T? {
        return if (json == null)
            null
        else
            gson.fromJson(json, type)
    }

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: String?, type: Type): T? =
        if (json == null) null else gson.fromJson(json, type)


    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: JsonElement, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /**
     * Constant.getLocalLoginInfo uses this overload. Malformed text throws JsonSyntaxException to
     * the caller.
     */
    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun toJson(src: Any): String = gson.toJson(src)

    fun toJson(src: Any, type: Type): String = gson.toJson(src, type)

}
