/*
 * Response with a nullable plan list of card amounts that starts empty.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetCardAmount

class CardAmountResp : BaseResp() {
    var plan: List<NetCardAmount>? = ArrayList<NetCardAmount>()
}
