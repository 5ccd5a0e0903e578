/*
 * An open config; subclasses override getBaseUrl to set the relative-url prefix.
 */
package com.eltetor.build.http

open class CoreHttpConfig {
    open fun getBaseUrl(): String = ""
}
