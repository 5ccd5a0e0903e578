/*
 * Holds a plan's id and name, both nullable strings.
 */
package com.eltetor.build.entities.netbean

class NetPlan {
    var id: String? = null
    var name: String? = null
}
