package com.eltetor.build.entities.netbean

/**
 * Names a cdtorleader, a kpileader and kpimembers, along with a description, id and name.
 */
class NetInspetor {
    var cdtorleader: NetPeople? = null
    var description: String? = null
    var id: String? = null
    var kpileader: NetPeople? = null
    var kpimembers: List<NetPeople>? = null
    var name: String? = null
}
