/*
 * Failure carrying the server or HTTP code, or -1 for network errors.
 */
package com.eltetor.build.http

class CoreHttpThrowable(val code: Int, val msg: String) : Exception(msg)
