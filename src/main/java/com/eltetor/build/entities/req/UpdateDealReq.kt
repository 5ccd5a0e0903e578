/*
 * Bundles the entity objects behind one update with its result, reason, date and a free-form value
 * map; every field starts null.
 */
package com.eltetor.build.entities.req

import com.eltetor.build.entities.netbean.NetPeople
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.netbean.NetProjectType
import com.eltetor.build.entities.netbean.NetStagesBean
import com.eltetor.build.entities.netbean.NetWorkItem
import com.eltetor.build.entities.netbean.NetWorkSet

class UpdateDealReq {
    var people: NetPeople? = null
    var project: NetProjectBean? = null
    var projecttype: NetProjectType? = null
    var workset: NetWorkSet? = null
    var workitem: NetWorkItem? = null
    var stage: NetStagesBean? = null
    var result: String? = null
    var reason: String? = null
    var date: String? = null
    /**
     * Values are untyped, so nothing here checks which keys or value types go in.
     */
    var value: HashMap<String, Any>? = null
}
