package com.eltetor.build.entities.netbean

/**
 * Wraps a single nullable NetCountProject holding the project counts.
 */
class NetCount {
    var project: NetCountProject? = null
}
