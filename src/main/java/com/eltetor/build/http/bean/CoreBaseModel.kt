package com.eltetor.build.http.bean

/**
 * Error body of a non-2xx answer: {"code": 401, "msg": "..."}.
 */
class CoreBaseModel {
    /**
     * A parsed body without a code keeps 0, and that 0 is reported instead of the HTTP status.
     */
    var code: Int = 0
    var msg: String? = null
}
