/*
 * Holds only a department name, which may be null.
 */
package com.eltetor.build.entities.netbean

class NetDept {
    var name: String? = null
}
