/*
 * Nullable list filters; workitem starts as "77", project and date start null.
 */
package com.eltetor.build.entities.req

class InspectListReq {
    var project: MutableList<String>? = null
    var workitem: String? = "77"
    var date: MutableList<String>? = null

    class ID {
        var id: String? = null
    }
}
