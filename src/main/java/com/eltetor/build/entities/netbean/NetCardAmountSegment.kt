/*
 * Pairs a project list with a NetCount and a type string.
 */
package com.eltetor.build.entities.netbean

/**
 * project starts as an empty list and type as an empty string, so both read non-null until
 * reassigned; count starts null.
 */
class NetCardAmountSegment {
    var project: List<NetProjectBean>? = ArrayList()
    var count: NetCount? = null
    var type: String? = ""
}
