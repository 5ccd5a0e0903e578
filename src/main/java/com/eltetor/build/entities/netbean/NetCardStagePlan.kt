package com.eltetor.build.entities.netbean

/**
 * Holds one NetProjectCard per status, plus a constrtype breakdown, name and id.
 */
class NetCardStagePlan {
    var all: NetProjectCard? = null
    /**
     * constrtype is a NetCardStatus, which repeats the same nine status slots found directly on
     * this class.
     */
    var constrtype: NetCardStatus? = null
    var continous: NetProjectCard? = null
    var delayed: NetProjectCard? = null
    var delaying: NetProjectCard? = null
    var finished: NetProjectCard? = null
    var newcreate: NetProjectCard? = null
    var notstart: NetProjectCard? = null
    var ongoing: NetProjectCard? = null
    var unknown: NetProjectCard? = null
    var name: String? = ""
    var id: String? = ""
}
