/*
 * Two nullable integer counts: count and tofix.
 */
package com.eltetor.build.entities.netbean

class NetProblemKbCount {
    var count: Int? = null
    var tofix: Int? = null
}
