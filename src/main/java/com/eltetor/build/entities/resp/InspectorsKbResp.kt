/*
 * Response with a count object plus month and project lists; each starts null, so readers must
 * check before use.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetInspectorKbCount
import com.eltetor.build.entities.netbean.NetPreMonthBean
import com.eltetor.build.entities.netbean.NetProjectBean

class InspectorsKbResp : BaseResp() {
    var count: NetInspectorKbCount? = null
    var month: List<NetPreMonthBean>? = null
    var project: List<NetProjectBean>? = null
}
