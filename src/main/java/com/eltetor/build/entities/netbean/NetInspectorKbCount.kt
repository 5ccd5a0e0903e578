package com.eltetor.build.entities.netbean

/**
 * Combines a total count, problem counts and project counts.
 */
class NetInspectorKbCount {
    var count: Int? = null
    var problem: NetProblemKbCount? = null
    var project: NetDealKbProject? = null
}
