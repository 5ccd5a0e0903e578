/*
 * Groups NetPeople into actors, domains, leaders and sites lists plus single header and prjowner
 * entries.
 */
package com.eltetor.build.entities.netbean

class NetActor {
    var actors: List<NetPeople>? = null
    var description: String? = null
    var domains: List<NetPeople>? = null
    var header: NetPeople? = null
    var id: String? = null
    var leaders: List<NetPeople>? = null
    var name: String? = null
    var prjowner: NetPeople? = null
    var sites: List<NetPeople>? = null
}
