package com.eltetor.build.entities.netbean

/**
 * Groups a month with its inspector counts and project list.
 */
class NetPreMonthBean {
    var count: NetInspectorKbCount? = null
    var month: String? = null
    var project: List<NetProjectBean>? = null
}
