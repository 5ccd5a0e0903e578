/*
 * Success flag starts true; buildError clears it and stores the message.
 */
package com.eltetor.build.entities.resp

open class BaseResp {
    var isSuccess = true

    var errorMsg = ""
    fun buildError(errorMsg: String) {
        isSuccess = false
        this.errorMsg = errorMsg
    }
}
