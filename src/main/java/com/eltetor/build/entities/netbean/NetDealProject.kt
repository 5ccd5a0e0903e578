/*
 * A project's id, its name and a nullable list of work items.
 */
package com.eltetor.build.entities.netbean

class NetDealProject {
    var id: String? = null
    var name: String? = null
    var workitem: List<NetDealWorkItem>? = null
}
