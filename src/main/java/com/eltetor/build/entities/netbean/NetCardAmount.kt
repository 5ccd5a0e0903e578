/*
 * A named amount with a nullable list of segments.
 */
package com.eltetor.build.entities.netbean

class NetCardAmount {
    var name: String? = null
    var segment: List<NetCardAmountSegment>? = null
}
