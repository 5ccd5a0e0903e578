package com.eltetor.build.entities.netbean

/**
 * Holds nine nullable NetProjectCard slots, one per status name, each starting null.
 */
class NetCardStatus {
    /**
     * These slots share their names with NetCardStagePlan's own, so the same status reads alike in
     * both classes.
     */
    var all: NetProjectCard? = null
    var continous: NetProjectCard? = null
    var delayed: NetProjectCard? = null
    var delaying: NetProjectCard? = null
    var finished: NetProjectCard? = null
    var newcreate: NetProjectCard? = null
    var notstart: NetProjectCard? = null
    var ongoing: NetProjectCard? = null
    var unknown: NetProjectCard? = null
}
