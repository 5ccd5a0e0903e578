package com.eltetor.build.entities.netbean

/**
 * Keeps nullable per-status Int counters plus nested NetDealKbProject project counts.
 */
class NetDealKbCount {
    /**
     * Every counter here starts null, so callers must handle null before doing arithmetic.
     */
    var delayed: Int? = null
    var delaying: Int? = null
    var finished: Int? = null
    var notstart: Int? = null
    var notused: Int? = null
    var ongoing: Int? = null
    var project: NetDealKbProject? = null
    var unknown: Int? = null
}
