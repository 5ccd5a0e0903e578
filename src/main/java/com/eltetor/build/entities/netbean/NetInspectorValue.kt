package com.eltetor.build.entities.netbean

/**
 * Every field starts with a non-null default: false, 0, an empty string or an empty list.
 */
class NetInspectorValue {
    var hasproblem: Boolean? = false
    var yearlyinvested: Int? = 0
    var progresscomment: String? = ""
    var pic: List<NetPicBean>? = ArrayList()
    var problem: List<NetProblemBean>? = ArrayList()
}
