/*
 * A check point's id and title, both nullable strings.
 */
package com.eltetor.build.entities.netbean

class NetCheckPoint {
    var id: String? = null
    var title: String? = null
}
