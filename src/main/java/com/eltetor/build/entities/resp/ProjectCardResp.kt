/*
 * Response with nine separately named NetProjectCard slots, such as notstart, delayed, finished
 * and all; each starts null and may stay null.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetProjectCard

class ProjectCardResp : BaseResp() {
    var notstart: NetProjectCard? = null
    var delayed: NetProjectCard? = null
    var delaying: NetProjectCard? = null
    var ongoing: NetProjectCard? = null
    var unknown: NetProjectCard? = null
    var finished: NetProjectCard? = null
    var continous: NetProjectCard? = null
    var newcreate: NetProjectCard? = null
    var all: NetProjectCard? = null
}
