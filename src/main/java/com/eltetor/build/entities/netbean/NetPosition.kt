package com.eltetor.build.entities.netbean

/**
 * The coordinates are strings, so they must be parsed before any arithmetic.
 */
class NetPosition {
    /**
     * [lng, lat]; the key is spelled "postion" on the wire.
     */
    var postion: List<String>? = null
    var district: String? = null
}
