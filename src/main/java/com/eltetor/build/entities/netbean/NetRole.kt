/*
 * Holds only a role name, which may be null.
 */
package com.eltetor.build.entities.netbean

class NetRole {
    var name: String? = null
}
