/*
 * Builds OkHttp calls for a JSON POST, a GET with query parameters, a multipart upload and a file
 * download. None of them runs here: each call is wrapped in CoreHttpRequest or FileDownloadTask.
 * fullUrl prefixes any url without an http or https scheme with the subclass's base url. Every
 * subclass shares the one lazily built client in the companion, so they all use the same
 * interceptor.
 */
package com.eltetor.build.http

import com.eltetor.build.http.bean.FileRequest
import com.eltetor.build.http.download.FileDownloadCallback
import com.eltetor.build.http.download.FileDownloadTask
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.utils.PreferenceUtil
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * Relative urls are appended to getConfig().getBaseUrl(). Every request carries the stored
 * AuthToken header, and an AuthToken header on any answer replaces the stored one.
 */
abstract class CoreHttpManager {

    abstract fun getConfig(): CoreHttpConfig

    /**
     * The body is serialised by GsonUtil into a UTF-8 JSON string. tag is attached to the built
     * request.
     */
    fun postByModel(tag: Any?, url: String, body: Any): CoreHttpRequest {
        val request = Request.Builder().url(fullUrl(url)).tag(tag)
            .post(GsonUtil.toJson(body).toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        return CoreHttpRequest(client.newCall(request))
    }

    fun getByParams(tag: Any?, url: String, params: LinkedHashMap<String, String>): CoreHttpRequest {
        // Parameters keep the LinkedHashMap's insertion order and are encoded by
        // addQueryParameter. toHttpUrl throws IllegalArgumentException on a malformed url.
        val httpUrl = fullUrl(url).toHttpUrl().newBuilder().also { builder ->
            params.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        }.build()
        val request = Request.Builder().url(httpUrl).tag(tag).get().build()
        return CoreHttpRequest(client.newCall(request))
    }

    fun uploadFile(tag: Any?, url: String, request: FileRequest): CoreHttpRequest {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).also { builder ->
            request.files.forEach {
                // The part name defaults to "file", and file must be non-null or this throws. A
                // null or unparseable fileType gives a part with no content type.
                builder.addFormDataPart(it.key ?: "file", it.fileName, it.file!!.asRequestBody(it.fileType?.toMediaTypeOrNull()))
            }
        }.build()
        return CoreHttpRequest(client.newCall(Request.Builder().url(fullUrl(url)).tag(tag).post(body).build()))
    }

    fun downLoadFile(url: String, target: File, callback: FileDownloadCallback): FileDownloadTask {
        val request = Request.Builder().url(fullUrl(url)).get().build()
        // Unlike the other builders, this request carries no tag.
        return FileDownloadTask(client.newCall(request), target, callback)
    }

    private fun fullUrl(url: String): String =
        if (url.startsWith("http://") || url.startsWith("https://")) url else getConfig().getBaseUrl() + url

    companion object {
        private const val AUTH_TOKEN = "AuthToken"

        // Default proxy selector, so the JVM's http.proxyHost/http.proxyPort apply.
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder().addInterceptor { chain ->
                val token = PreferenceUtil.getString(AUTH_TOKEN)
                // With an empty or missing token the request goes out unchanged. Otherwise header
                // replaces any AuthToken the caller had set.
                val request = if (token.isNullOrEmpty()) chain.request()
                else chain.request().newBuilder().header(AUTH_TOKEN, token).build()
                val response = chain.proceed(request)
                // Runs on every response, error statuses included, before the caller sees it.
                response.header(AUTH_TOKEN)?.let { PreferenceUtil.putString(AUTH_TOKEN, it) }
                response
            }.build()
        }
    }
}
