/*
 * A problem record with id, order, text, date, fixed flag and project, all nullable.
 */
package com.eltetor.build.entities.netbean

class NetProblemBean {
    var id: String? = null
    var order: String? = null
    var problem: String? = null
    var date: String? = null
    var fixed: Boolean? = null
    var project: NetProjectBean? = null
}
