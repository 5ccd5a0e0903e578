/*
 * Implement directly with a concrete T; CoreHttpRequest.subscribe reads T by reflection.
 */
package com.eltetor.build.http

interface CoreHttpSubscriber<T> {
    fun onSuccess(t: T?)

    fun onFailed(throwable: CoreHttpThrowable)
}
