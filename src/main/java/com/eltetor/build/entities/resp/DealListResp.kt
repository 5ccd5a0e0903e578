/*
 * Response with a nullable project list that starts empty rather than null.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetDealProject

class DealListResp : BaseResp() {
    var project: List<NetDealProject>? = ArrayList<NetDealProject>()
}
