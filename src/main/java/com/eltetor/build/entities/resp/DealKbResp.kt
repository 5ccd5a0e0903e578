/*
 * Response with a count object plus stage and project lists; all three start null rather than
 * empty.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetDealKbCount
import com.eltetor.build.entities.netbean.NetDealKbStage
import com.eltetor.build.entities.netbean.NetProjectBean

class DealKbResp : BaseResp() {
    var count: NetDealKbCount? = null
    var stage: List<NetDealKbStage>? = null
    var project: List<NetProjectBean>? = null
}
