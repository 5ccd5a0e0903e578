/*
 * Holds only an id, which stays null until set.
 */
package com.eltetor.build.entities.netbean

class NetProjectType {
    var id: String? = null
}
