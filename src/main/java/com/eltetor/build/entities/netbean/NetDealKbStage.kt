package com.eltetor.build.entities.netbean

/**
 * Holds a stage's counts, identity and project list.
 */
class NetDealKbStage {

    var count: NetDealKbCount? = null
    var id: String? = null
    var name: String? = null
    var project: List<NetProjectBean>? = null
    /**
     * isExpand is non-null and starts true.
     */
    var isExpand = true
    var status: String? = ""
}
