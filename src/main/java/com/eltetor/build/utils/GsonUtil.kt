package com.eltetor.build.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

object GsonUtil {

    private var gson = Gson()

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(paramJsonElement: JsonElement?, paramType: Type): T? {
        // A null element gives null rather than letting Gson see it.
        return if (paramJsonElement == null)
            null
        else
            gson.fromJson(paramJsonElement, paramType)
    }

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(paramString: String?, paramType: Type): T? =
        if (paramString == null) null else gson.fromJson(paramString, paramType)


    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(paramJsonElement: JsonElement, paramClass: Class<T>): T = gson.fromJson(paramJsonElement, paramClass)

    /**
     * Declared non-null T, yet Gson returns null for empty input.
     */
    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(paramString: String, paramClass: Class<T>): T = gson.fromJson(paramString, paramClass)

    fun toJson(paramObject: Any): String = gson.toJson(paramObject)

    fun toJson(paramObject: Any, paramType: Type): String = gson.toJson(paramObject, paramType)

}
