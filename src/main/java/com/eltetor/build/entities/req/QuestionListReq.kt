/*
 * Shares InspectListReq's filters and its "77" workitem default, adding nullable type and fixed
 * filters.
 */
package com.eltetor.build.entities.req

class QuestionListReq {
    var project: MutableList<String>? = null
    var workitem: String? = "77"
    var date: MutableList<String>? = null
    var type: MutableList<String>? = null
    var fixed: Boolean? = null
}
