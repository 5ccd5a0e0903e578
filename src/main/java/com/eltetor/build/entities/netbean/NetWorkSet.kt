/*
 * A work set's id and name, both nullable strings.
 */
package com.eltetor.build.entities.netbean

class NetWorkSet {
    var id: String? = null
    var name: String? = null
}
