package com.eltetor.build.entities.netbean

/**
 * Keeps three project counts that start at 0 rather than null.
 */
class NetCountProject {
    var nonpatched: Int? = 0
    var patchedchild: Int? = 0
    var patched: Int? = 0
}
