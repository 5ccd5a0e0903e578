/*
 * A work item's id and its nullable list of check points.
 */
package com.eltetor.build.entities.netbean

class NetWorkItem {
    var id: String? = null
    var checkpoints: List<NetCheckPoint>? = null
}
