package com.eltetor.build.entities.netbean

/**
 * Uses the same count names as NetCountProject, but starts them null.
 */
class NetDealKbProject {
    var nonpatched: Int? = null
    var patched: Int? = null
    var patchedchild: Int? = null
}
