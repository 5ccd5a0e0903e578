package com.eltetor.build.http

import com.eltetor.build.http.bean.CoreBaseModel
import com.eltetor.build.utils.GsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A prepared call. subscribe runs it on OkHttp's threads and reports there: a 2xx body decoded as
 * the subscriber's T (String gets the text as is, an empty body gives null), a non-2xx body read
 * as CoreBaseModel, or a plain message for network and decoding failures.
 */
class CoreHttpRequest(private val call: Call) {

    fun <T> subscribe(subscriber: CoreHttpSubscriber<T>) {
        // T is read from the subscriber's own class, so the subscriber must directly implement
        // CoreHttpSubscriber with a concrete type. If no implemented interface matches, first()
        // throws before the call is queued.
        val type = subscriber.javaClass.genericInterfaces
            .filterIsInstance<ParameterizedType>()
            .first { it.rawType == CoreHttpSubscriber::class.java }
            .actualTypeArguments[0]

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                subscriber.onFailed(CoreHttpThrowable(-1, "网络异常"))
            }

            override fun onResponse(call: Call, response: Response) {
                val text = try {
                    // use closes the response here, so the body is read exactly once, before the
                    // status check. A missing body becomes "".
                    response.use { it.body?.string() ?: "" }
                } catch (e: IOException) {
                    subscriber.onFailed(CoreHttpThrowable(-1, "网络异常"))
                    return
                }
                if (!response.isSuccessful) {
                    // A non-2xx body that is not JSON falls back to the HTTP status and
                    // "请求失败(code)".
                    val model: CoreBaseModel? = try {
                        GsonUtil.fromJson(text, CoreBaseModel::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    subscriber.onFailed(
                        CoreHttpThrowable(model?.code ?: response.code, model?.msg ?: "请求失败(${response.code})")
                    )
                    return
                }
                val result: T? = try {
                    decode(text, type)
                } catch (e: Exception) {
                    // Decoding failures carry the HTTP status, which is a 2xx here.
                    subscriber.onFailed(CoreHttpThrowable(response.code, "数据解析异常"))
                    return
                }
                subscriber.onSuccess(result)
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> decode(text: String, type: Type): T? = when {
        // A blank body gives null even when T is String.
        text.isBlank() -> null
        type == String::class.java -> text as T
        else -> GsonUtil.fromJson<T>(text, type)
    }
}
